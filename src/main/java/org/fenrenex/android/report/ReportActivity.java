/*
 * Builds its whole layout in code: the newest screenshot if there is one, a comment field, then
 * Send and Cancel side by side. Both buttons end the activity. Send first builds the report JSON
 * and queues it along with the screenshot bytes, a seed, the current model, the player's moves and
 * the gzipped log. When no report is queued, the activity finishes with Android's default result
 * instead of RESULT_OK.
 */
package org.fenrenex.android.report;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;

/**
 * Shows the latest captured screenshot with a comment field. Sending queues the report, which
 * CrashReporter submits with the other pending reports; the result is RESULT_OK then.
 */
public class ReportActivity extends FenreNexActivity implements View.OnClickListener
{
	private EditText commentView;

	private Button sendButton;

	/**
	 * Starts empty, so with no screenshot Send queues an empty array rather than null.
	 */
	private byte[] screenshotBytes = new byte[0];

	/**
	 * May be called from any thread.
	 */
	public static void showReportSubmitted(final FenreNexActivity activity, final int reportId)
	{
		// A Toast must be shown on the UI thread; runOnUiThread runs the code at once when already
		// there, or posts it otherwise.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(activity, "Report " + reportId + " submitted.", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		List<ScreenshotData> screenshots = getGameApplication().getReport().getReports();
		if (!screenshots.isEmpty())
		{
			// Takes the last entry in the list.
			screenshotBytes = screenshots.get(screenshots.size() - 1).getBytes();
			ImageView screenshotView = new ImageView(this);
			// If the bytes cannot be decoded, decodeByteArray returns null and the view shows
			// nothing.
			screenshotView.setImageBitmap(BitmapFactory.decodeByteArray(screenshotBytes, 0,
				screenshotBytes.length));
			screenshotView.setAdjustViewBounds(true);
			// Height 0 with weight 1 lets the image take all the space the comment field and
			// buttons leave.
			layout.addView(screenshotView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}

		commentView = new EditText(this);
		layout.addView(commentView, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(this);
		sendButton = new G4AButton(this);
		sendButton.setText(R.string.g4a_menuReport);
		sendButton.setOnClickListener(this);
		// Both buttons get weight 1, so they split the row in half.
		buttons.addView(sendButton, new LinearLayout.LayoutParams(0,
			LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button cancelButton = new G4AButton(this);
		cancelButton.setText(R.string.g4a_cancelButton);
		cancelButton.setOnClickListener(this);
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0,
			LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		setContentView(layout);
	}

	@Override
	public void onClick(View v)
	{
		// Any other click, which means Cancel, skips straight to finish.
		if (v == sendButton)
		{
			try
			{
				GameApplication application = getGameApplication();
				JSONObject report = CrashReporter.buildReportJson(this, "Report",
					commentView.getText().toString(), "");
				GameModel gameModel = application.getGameModel();
				// With no model, an empty seed is sent and the null model is passed on as it is.
				GameSeed seed = gameModel == null ? new GameSeed() : GameSeed.fromModel(gameModel);
				CrashReporter.queueReport(this, report, screenshotBytes, seed, gameModel,
					application.getPlayerMoves(), application.getLogBuffer().toGzipBytes());
				// This is reached only when nothing threw a JSONException; on that exception the
				// trace is printed and the activity still finishes, without RESULT_OK.
				setResult(RESULT_OK);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// Both buttons end the activity here.
		finish();
	}

	@Override
	protected void setGameView(View view)
	{
		// This replaces the whole report layout with the game's view.
		setContentView(view);
	}
}
