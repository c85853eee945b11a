/*
 * Collects crash and user reports (stack trace, device and account details, a screenshot, the game
 * seed and model, the player's moves and the gzipped log buffer) and saves each one to a private
 * app file before uploading it to the game store. As an uncaught-exception handler, it saves and
 * submits crash.data, then passes the crash on to the handler that was the default when this
 * object was built. writeReportFile writes the fields in a fixed order, and submitStoredReport
 * reads them back in that same order. queueReport keeps up to five report.data-N slots, and
 * submitPendingReports later uploads these along with any leftover crash.data.
 */
package org.fenrenex.android.report;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.UUID;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LocalAccounts;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;
import org.fenrenex.json.jsonorg.JSONTokener;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.security.principal.Principal;

public class CrashReporter implements Thread.UncaughtExceptionHandler
{
	/**
	 * Supplies the application, the game state and the screenshots for crash reports, and serves
	 * as the context for report files.
	 */
	private final GamePlayActivity activity;

	/**
	 * Captured once at construction; every non-ad crash is handed on to it after reporting.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public CrashReporter(GamePlayActivity activity)
	{
		this.activity = activity;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Exceptions in the ad worker thread are only logged
		String name = thread.getName();
		// These threads never reach defaultHandler, so no report file is written for them.
		if (name.startsWith("AdWorker"))
		{
			Log.w("ADMOB", "AdWorker thread thrown an exception.", ex);
		}
		else
		{
			System.err.println("uncaughtException: " + ex.getMessage());
			// Logging, saving and the previous handler share one try, so if logging or saving
			// throws, the catch below still calls the previous handler.
			try
			{
				// Log exception
				activity.getGameApplication().getLogger().log(LogLevel.FATAL,
					"Uncaught exception", ex);

				// Dump stack
				saveCrashReport(thread, ex);

				// Call previous handler
				defaultHandler.uncaughtException(thread, ex);
			}
			catch (Throwable e)
			{
				// The original crash becomes the cause of the reporting failure, so the previous
				// handler sees both. If that failure already has a cause, the crash is passed on alone.
				Throwable reported = e;
				// initCause also throws when e is the crash itself, and then only the crash is
				// reported.
				try
				{
					e.initCause(ex);
				}
				catch (RuntimeException causeError)
				{
					reported = ex;
				}
				defaultHandler.uncaughtException(thread, reported);
			}
		}
	}

	private void saveCrashReport(Thread thread, Throwable ex)
		throws IOException, JSONException
	{
		String comment = "Automatic report after crash: " + ex.getMessage();
		// The full stack trace is rendered to text. It becomes the details field and is also
		// searched below for the app's own package.
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		ex.printStackTrace(printer);
		printer.close();
		String details = writer.toString();
		JSONObject report = buildReportJson(activity, "Crash", comment, details);
		ScreenshotData screenshot =
			activity.getDrawingCacheScreenshot(2);

		// With no screenshot, an empty array is stored so the file layout stays the same.
		byte[] screenshotBytes = screenshot != null ? screenshot.getBytes() : new byte[0];
		GameApplication application = activity.getGameApplication();
		GameModel gameModel = application.getGameModel();

		// With no game loaded, a default-constructed seed is stored instead of null.
		GameSeed seed = new GameSeed();
		if (gameModel != null)
		{
			seed = GameSeed.fromModel(gameModel);
		}

		List<List<PlayerMove>> moves = application.getPlayerMoves();
		byte[] logBytes = application.getLogBuffer().toGzipBytes();
		// crash.data holds one crash, and a later crash replaces it. Because the file is written
		// before the upload, it remains if the upload never completes, and submitPendingReports
		// tries again.
		writeReportFile(activity, "crash.data", report, screenshotBytes, seed, gameModel,
			moves, logBytes);
		submitStoredReport(activity, "crash.data", false);

		System.err.println("DETAILS: " + details);
		// A rated game, or a trace that passes through org.fenrenex code, resets the match. A
		// trace with only platform frames in an unrated game leaves the match alone.
		if (application.isRated() || details.contains("org.fenrenex"))
		{
			activity.resetMatch();
		}
	}

	/**
	 * This method sends a report without an option to edit it. The reported send content is
	 * generated automatically, as opposed to collected from the user. The send operation is
	 * done in another thread, so the caller doesn't have to wait.
	 */
	public static void sendReport(final FenreNexActivity activity,
		String category, String comment, String details)
	{
		try
		{
			// All data is gathered on the caller's thread, and only file writing and uploading
			// move to the new thread. A JSONException while building stops here, and nothing is
			// sent.
			final JSONObject report = buildReportJson(activity, category, comment, details);
			ScreenshotData screenshot =
				activity.getDrawingCacheScreenshot(2);
			final byte[] screenshotBytes =
				screenshot == null ? new byte[0] : screenshot.getBytes();
			GameApplication application = activity.getGameApplication();
			final GameModel gameModel = application.getGameModel();

			GameSeed foo = new GameSeed();
			if (gameModel != null)
			{
				foo = GameSeed.fromModel(gameModel);
			}
			// Copied into a final local so the anonymous thread can capture it.
			final GameSeed seed = foo;

			final List<List<PlayerMove>> playerMoves = application.getPlayerMoves();
			final byte[] logBytes = application.getLogBuffer().toGzipBytes();
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						// All automatic reports share one auto.data file, so a report not yet
						// uploaded is replaced by the next one.
						writeReportFile(activity, "auto.data", report, screenshotBytes, seed,
							gameModel, playerMoves, logBytes);
						submitStoredReport(activity, "auto.data", false);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fields are written as timestamp, JSON text, screenshot bytes, seed, model, moves and log
	 * bytes, and must stay in step with the reads in submitStoredReport. Seed, model and moves go
	 * through Java serialization.
	 */
	private static void writeReportFile(Activity activity, String fileName,
		JSONObject report, byte[] screenshotBytes,
		GameSeed seed, GameModel gameModel, List<List<PlayerMove>> moves, byte[] logBytes)
		throws IOException
	{
		FileOutputStream out =
			activity.openFileOutput(fileName, Context.MODE_PRIVATE);
		// If any write throws, the finally block deletes the partial file so it is never read back
		// as a report, and the IOException still propagates.
		boolean written = false;
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(out);
			// This write time lets submitStoredReport discard files older than 72 hours.
			oos.writeLong(System.currentTimeMillis());
			oos.writeObject(report.toString());
			oos.writeObject(screenshotBytes);
			oos.writeObject(seed);
			oos.writeObject(gameModel);
			oos.writeObject(moves);
			oos.writeObject(logBytes);
			oos.close();
			written = true;
		}
		finally
		{
			out.close();
			if (!written)
			{
				activity.deleteFile(fileName);
			}
		}
	}

	/**
	 * Stores a report in the first free slot from report.data-0 to report.data-4 without uploading
	 * it. If slot 0 exists and writing slot 1 fails, slot 2 is tried next. When all five slots
	 * exist, the report is dropped.
	 */
	public static void queueReport(Activity activity, JSONObject report,
		byte[] screenshotBytes,
		GameSeed seed, GameModel gameModel, List<List<PlayerMove>> moves, byte[] logBytes)
	{
		// Used only in the log line below. It stays "?" when the lookup throws.
		String uuid = "?";
		try
		{
			uuid = report.d("uuid");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		System.err.println("queueing report: " + uuid);
		for (int i = 0; i < 5; i++)
		{
			String fileName = "report.data-" + i;
			if (!activity.getFileStreamPath(fileName).exists())
			{
				try
				{
					writeReportFile(activity, fileName, report, screenshotBytes, seed,
						gameModel, moves, logBytes);
					return;
				}
				catch (IOException e)
				{
					System.err.println("COULD NOT SAVE REPORT " + fileName);
					e.printStackTrace();
				}
			}
		}
		System.err.println("REPORT QUEUE FULL! DISCARDING REPORT.");
	}

	/**
	 * Reads a stored report, then either discards it as stale or uploads it on a thread named
	 * CrashReport. The file is deleted on upload success, on any read failure and when stale.
	 * After a failed upload or a non-positive id, the file is kept for a later retry.
	 */
	private static void submitStoredReport(final FenreNexActivity activity,
		final String fileName, final boolean showResult)
	{
		FileInputStream in = null;
		try
		{
			in = activity.openFileInput(fileName);

			ObjectInputStream ois = new ObjectInputStream(in);
			long creationTime = ois.readLong();
			final JSONObject report =
				(JSONObject) new JSONTokener((String) ois.readObject()).e();
			final byte[] screenshotBytes = (byte[]) ois.readObject();
			final GameSeed seed = (GameSeed) ois.readObject();
			final GameModel gameModel = (GameModel) ois.readObject();
			final List<List<PlayerMove>> playerMoves =
				(List<List<PlayerMove>>) ois.readObject();
			final byte[] logBytes = (byte[]) ois.readObject();
			ois.close();

			long age = System.currentTimeMillis() - creationTime;
			// 72 * 60 * 60 * 1000 = 259,200,000 ms, which is 72 hours and still fits in an int.
			if (age > 72 * 60 * 60 * 1000)
			{
				activity.deleteFile(fileName);
			}
			else
			{
				final GameStoreClient client =
					activity.getGameApplication().getGameStore();
				Thread t = new Thread("CrashReport")
				{
					@Override
					public void run()
					{
						try
						{
							int reportId =
								client.submitCrash(report, screenshotBytes, seed, gameModel,
									playerMoves, logBytes);
							if (reportId > 0)
							{
								System.err.println("REPORT " + fileName
									+ " SUBMITTED SUCCESSFULLY");
								activity.deleteFile(fileName);
								if (showResult)
								{
									// Only queued slots from submitPendingReports ask for this;
									// crash and automatic reports pass false.
									ReportActivity.showReportSubmitted(activity, reportId);
								}
							}
						}
						catch (Exception e)
						{
							System.err.println("REPORT SUBMIT " + fileName + " FAILED: "
								+ e.getMessage());
							e.printStackTrace();
						}
					}
				};
				t.start();
			}
		}
		catch (Exception e)
		{
			System.err.println("COULD NOT SUBMIT REPORT " + fileName
				+ ", GIVING UP:");
			e.printStackTrace();
			// Failures to open, decode or cast the file land here, and the file is deleted so a
			// broken report is not retried on each later call.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException closeError)
				{
					closeError.printStackTrace();
				}
			}
			activity.deleteFile(fileName);
		}
	}

	/**
	 * Picks the reporter identity in order: the online account's name and email; otherwise the
	 * stored user name with an empty email; otherwise the first account name; otherwise both
	 * empty.
	 */
	static JSONObject buildReportJson(FenreNexActivity activity,
		String category, String comment, String details) throws JSONException
	{
		JSONObject report = new JSONObject();

		GameApplication application = activity.getGameApplication();
		LocalAccounts storeSession = application.getStoreSession();
		String name;
		String email;
		if (storeSession.isOnline())
		{
			Principal user = storeSession.getAccount();
			name = user.getName();
			email = user.getEmail();
		}
		else if (storeSession.getUserName() != null)
		{
			name = storeSession.getUserName();
			email = "";
		}
		else
		{
			List<String> accountNames = storeSession.getAccountNames();
			if (!accountNames.isEmpty())
			{
				name = accountNames.get(0);
				email = "";
			}
			else
			{
				name = "";
				email = "";
			}
		}

		report.a("version", getAppVersion(activity));
		// A fresh random id per report, which queueReport reads back for its log line.
		report.a("uuid", UUID.randomUUID().toString());

		report.a("category", category);
		report.a("name", name);
		report.a("displayName", "");
		report.a("email", email);
		report.a("summary", comment);

		GameOptions gameOptions = application.getOptions();
		// Empty when no options are loaded.
		report.a("variant", gameOptions == null ? "" : String.valueOf(gameOptions
			.describe()));

		// The time this JSON was built, separate from the file timestamp used for expiry.
		report.a("creation", System.currentTimeMillis());

		report.a("package", activity.getPackageName());
		report.a("os", System.getProperty("os.version"));
		report.a("sdk", String.valueOf(Build.VERSION.SDK_INT));
		report.a("device", Build.DEVICE);
		report.a("model", Build.MODEL);
		report.a("product", Build.PRODUCT);

		report.a("details", details);

		return report;
	}

	/**
	 * Uploads leftovers from earlier runs: crash.data without a result screen, and each existing
	 * queue slot with one.
	 */
	public void submitPendingReports()
	{
		if (activity.getFileStreamPath("crash.data").exists())
		{
			submitStoredReport(activity, "crash.data", false);
		}
		for (int i = 0; i < 5; i++)
		{
			String fileName = "report.data-" + i;
			if (activity.getFileStreamPath(fileName).exists())
			{
				submitStoredReport(activity, fileName, true);
			}
		}
	}

	/**
	 * Falls back to "0" if the package lookup throws.
	 */
	public static String getAppVersion(Context context)
	{
		String version = "0";
		try
		{
			PackageInfo packageInfo =
				context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			version = packageInfo.versionName;
		}
		catch (Exception x)
		{
			x.printStackTrace();
		}
		return version;
	}
}
