/*
 * Runs a test Scenario picked by intent extras on a background thread and can save PNG screenshots
 * at named marks and when the scenario ends. When it is done it can also finish with a result code
 * or write the outcome text to a file. onCreate first has buildSteps register mark listeners on a
 * MainEventQueue. runScenario then creates the scenario, and runInBackground binds the scenario's
 * harness to a game controller and that queue before starting the thread. The thread runs the
 * scenario, queues the end screenshot and the finish step, then runs the queued events. formatMark
 * uses the shared mark counters to name each screenshot file.
 */
package org.fenrenex.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.fenrenex.android.support.MainEventQueue;
import org.fenrenex.game.test.Scenario;
import org.fenrenex.game.test.ScenarioHarness;
import org.fenrenex.marked.MarkedLifecycle;

public class ScenarioActivity extends FenreNexActivity {
	private View screenView;

	/**
	 * Counts how many times each mark has been saved, and feeds the {count} placeholder.
	 */
	private final Map<String, Integer> markCounts = new HashMap<String, Integer>();

	/**
	 * Counts the screenshots named so far, and feeds the {total} placeholder.
	 */
	private int totalMarks = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainEventQueue eventQueue = new MainEventQueue();
		Runnable markListener = buildSteps(eventQueue);
		runScenario(eventQueue, markListener);
	}

	/**
	 * Parses the comma-separated WHEN extra, where a leading < takes a screenshot before the step,
	 * > or no prefix takes it after, ^ takes it both before and after, and the token end marks the
	 * finish. For example, "<deal, play, end" registers a before-screenshot for deal, an
	 * after-screenshot for play, and returns the end listener.
	 */
	private Runnable buildSteps(final MarkedLifecycle mainEventQueue) {
		final Runnable markListener;
		Intent intent = getIntent();
		final String screenshotPath = intent.getStringExtra("SCREENSHOT");
		final String when = intent.getStringExtra("WHEN");
		if (screenshotPath != null) {
			if (when != null) {
				// MARKS SCENARIO -
				// markListener handles multiple marks, each generating its own screenshot
				Runnable listener = null;
				StringTokenizer st = new StringTokenizer(when, ",");
				while (st.hasMoreTokens()) {
					final String step = st.nextToken().trim();
					final Runnable stepListener = new Runnable() {
						@Override
						public void run() {
							// Uses the unstripped token, so a file for "<deal" is named with the
							// prefix character still in it.
							saveScreenshot(formatMark(screenshotPath, step));
						}
					};
					if (!step.equals("end")) {
					    char truncatePos = step.charAt(0);
					    String stripped;
					    Runnable beforeListener = null;
					    Runnable afterListener = null;
					    switch (truncatePos) {
					    case '<':
					    	stripped = step.substring(1);
					    	beforeListener = stepListener;
					    	break;
					    case '>':
					    	stripped = step.substring(1);
					    	afterListener = stepListener;
					    	break;
					    case '^':
					    	stripped = step.substring(1);
					    	beforeListener = stepListener;
					    	afterListener = stepListener;
					    	break;
					    default:
					    	stripped = step;
					    	afterListener = stepListener;
					    }							    
						mainEventQueue.executeWithMarkers(stripped, beforeListener, afterListener);
					} else {
						// If end appears more than once, the last occurrence wins; if it never
						// appears, the result is null and no screenshot is taken at the end.
						listener = stepListener;
					}
				}
				markListener = listener;
			} else {
				// SCREENSHOT SCENARIO -
				// take a screenshot when scenario is finished.
				markListener = new Runnable() {
					@Override
					public void run() {
						saveScreenshot(formatMark(screenshotPath, "end"));
					}
				};
			}
		} else {
			markListener = null;
		}
		return markListener;
	}

	private void runScenario(final MarkedLifecycle mainEventQueue, final Runnable markListener) {
		Scenario scenario;
		final Intent intent = getIntent();
		final String scenarioName = intent.getStringExtra("SCENARIO");
        final String printWhenDone = intent.getStringExtra("DONE");

        // The SCENARIO class name takes priority over SCENARIO_INDEX, and with neither extra
        // onCreate fails with a RuntimeException.
        if (scenarioName != null) {
			try {
				// The named class needs an accessible no-argument constructor; any reflection
				// failure is rethrown unchecked and ends onCreate.
				scenario = (Scenario) Class.forName(scenarioName).newInstance();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		} else {			
            String indexString = intent.getStringExtra("SCENARIO_INDEX");
	        if (indexString != null) {
	            int index = Integer.parseInt(indexString);
	            List<Scenario> scenarioList = Collections.<Scenario>emptyList();
	            scenario = scenarioList.get(index);
	        } else {
	            throw new RuntimeException("NO SCENARIO SPECIFIED");
	        }
		}
		String finishParam = intent.getStringExtra("FINISH");
		// Only the exact string "true" turns on finishing; any other value, or no value, leaves
		// the activity open.
		final boolean finishWhenDone = "true".equals(finishParam);
		System.err.println("finishWhenDone: " + finishWhenDone);
		runInBackground(mainEventQueue, markListener, printWhenDone, finishWhenDone, scenario);
	}

	private void runInBackground(final MarkedLifecycle mainEventQueue, final Runnable markListener,
			final String printWhenDone, final boolean finishWhenDone, final Scenario scenario) {
		// Binding happens on the calling thread before the worker starts, so the scenario already
		// has its controller and executor from its first step.
		bindHarness(scenario.getContext(), mainEventQueue);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				int status;
				String finishTex;
				System.err.println("Running: " + scenario.getName());
				try {
					scenario.execute();
					long end = System.currentTimeMillis();
					finishTex = "Scenario finished in " + (end-start) + " ms.";
					// Status 1 means success and 2 means an exception; it becomes the result code
					// passed to setResult.
					status = 1;
				} catch (Exception e) {
					System.err.println("EXCEPTION IN SCENARIO:");
					e.printStackTrace();
					long end = System.currentTimeMillis();
					finishTex = "Scenario failed in " + (end-start) + "ms.:" + e.getMessage();
					status = 2;
				}
				System.err.println(finishTex);
				final String finishText = finishTex;
				final int result = status;
				if (markListener != null) {
				    // The end screenshot is queued ahead of the finish step.
				    mainEventQueue.execute(markListener);
				}
				mainEventQueue.execute(new Runnable() {
					@Override
					public void run() {
						if (finishWhenDone) {
							Intent data = new Intent();
							data.putExtra("RESULT", finishText);
							setResult(result, data);
							finish();
						}
						if (printWhenDone != null) {
							File printFile = new File(printWhenDone);
							// The DONE path must have a parent directory, or getParentFile returns
							// null here.
							printFile.getParentFile().mkdirs();
							try {
								PrintWriter pw = new PrintWriter(printFile);
								pw.println(finishText);
								pw.close();
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						}
					}
				});
				// runEvents is called only after both runnables have been queued.
				mainEventQueue.runEvents();
			}
		});
		thread.start();
	}

	private void bindHarness(ScenarioHarness context, MarkedLifecycle mainEventQueue) {
		context.setController(getGameApplication().createMatchView(this, mainEventQueue));
		context.setExecutor(mainEventQueue);
	}

	/**
	 * Copies the drawing cache of screenView into a new bitmap before disabling the cache. PNG
	 * ignores the quality value, the stream is closed in finally, and any I/O failure is rethrown
	 * unchecked.
	 */
	void saveScreenshot(String path) {
		File destFile = new File(path);
		destFile.getParentFile().mkdirs();
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(destFile);
			try {
				screenView.setDrawingCacheEnabled(true);
				Bitmap bitmap = Bitmap.createBitmap(screenView
						.getDrawingCache());
				screenView.setDrawingCacheEnabled(false);
				bitmap
						.compress(Bitmap.CompressFormat.PNG, 60,
								fos);
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void setGameView(View view) {
		// This goes through the base class override, so the base class also records the view as
		// its content view.
		super.setContentView(view);
		this.screenView = view;
	}

	/**
	 * Fills in the {mark}, {count} and {total} placeholders. For example, the pattern
	 * "{mark}-{count}of{total}" called with deal, deal and then end gives "deal-1of0", "deal-2of1"
	 * and "end-1of2". {total} is the number of earlier calls, not the final total.
	 */
	String formatMark(String pattern, String mark) {
		Integer markCountValue = markCounts.get(mark);
		int markCount = markCountValue == null ? 0 : markCountValue;
		markCounts.put(mark, markCount + 1);
		String result = pattern.replace("{mark}", mark).replace("{count}", String.valueOf(markCount + 1)).replace("{total}", String.valueOf(totalMarks));
		totalMarks++;
		return result;
	}
}
