/*
 * Checks that ScenarioActivity, started by an intent naming a Scenario subclass, runs it and ends
 * with a result code and a RESULT text. StartMatch queues a two-seat Empire match on the context's
 * executor and drains the queue, while Fails throws at once. The run helper launches the activity
 * with screenshot marks and waits for it to finish, and the test reads each outcome and the
 * screenshot files.
 */
package org.fenrenex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.content.Intent;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.GameApplication;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.session.ControllerFactory;
import org.fenrenex.game.session.GameSession;
import org.fenrenex.game.test.Scenario;
import org.fenrenex.games.empire.EmpireGame;
import org.fenrenex.marked.MarkedLifecycle;
import org.fenrenex.util.SoftwareVersion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScenarioActivityTest {

	/** Starts an Empire match on the activity's queue, the player's seat shown by the activity. */
	public static class StartMatch extends Scenario {
		@Override
		public void run() {
			final MarkedLifecycle executor = getContext().getExecutor();
			// The match is built inside a queued task so that its steps run on the executor the
			// game uses; checked failures are rethrown unchecked because the lambda cannot throw
			// them.
			executor.execute(() -> {
				try {
					EmpireGame definition = new EmpireGame(new SoftwareVersion("1.0.0"));
					GameSession session = new GameSession(definition.getFactory(), new ControllerFactory(
							definition.getController(), getContext().getController(), definition.getView()),
							executor);
					// the game's screens find the match through the application, as in play
					((GameApplication) RuntimeEnvironment.getApplication()).setGameRunner(session);
					GameOptions options = (GameOptions) definition.createOptions().createOptions();
					session.startMatch(options, 0, new GameSeed(new long[] { 7, 11, 13 }));
					// Seat 0 is the human, with the robot flag false. Seat 1 is the robot, named
					// by the view's default for these options.
					session.addPlayer(new PlayerInfo("player", 0, false), new PlayerOptionsImpl());
					session.addRobotPlayer(new PlayerInfo(definition.getView().findDefault(options), 1, true),
							new PlayerOptionsImpl());
					session.scheduleActivationCheck();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// runEvents drains the queue here, so the match exists before run returns.
			executor.runEvents();
		}
	}

	public static class Fails extends Scenario {
		@Override
		public void run() {
			throw new IllegalStateException("no such city");
		}
	}

	private static ScenarioActivity run(Class<? extends Scenario> scenario, String screenshots) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// SCREENSHOT is a file pattern whose {mark} and {count} are filled in for each capture,
		// and WHEN lists the marks to capture at, separated by commas. With the pattern used
		// below, the first capture at "<checkActivation" becomes "<checkActivation-1.png".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenarioActivity.class)
				.putExtra("SCENARIO", scenario.getName()).putExtra("SCREENSHOT", screenshots)
				.putExtra("WHEN", "<checkActivation,end").putExtra("FINISH", "true");
		ScenarioActivity activity = Robolectric.buildActivity(ScenarioActivity.class, intent).setup().get();
		// At most 1000 rounds of idling plus a 10 ms sleep, about ten seconds in all. The activity
		// is returned either way, and the assertions tell whether it finished.
		for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
			AppHarness.idle();
			Thread.sleep(10);
		}
		return activity;
	}

	/** The scenario runs with its marks and screenshots, and the result tells how it went. */
	@Test
	public void runsTheScenarioWithItsScreenshotsAndReportsTheOutcome() throws Exception {
		File dir = AppHarness.buildFile("scenario");
		ScenarioActivity done = run(StartMatch.class, dir + "/{mark}-{count}.png");
		// Result code 1 marks a finished scenario; one that throws gives 2, with the exception
		// message at the end of RESULT.
		assertEquals(1, shadowOf(done).getResultCode());
		assertTrue(shadowOf(done).getResultIntent().getStringExtra("RESULT").startsWith("Scenario finished in "));
		assertTrue(new File(dir, "<checkActivation-1.png").length() > 0);
		assertTrue(new File(dir, "end-1.png").length() > 0);

		ScenarioActivity failed = run(Fails.class, null);
		assertEquals(2, shadowOf(failed).getResultCode());
		assertTrue(shadowOf(failed).getResultIntent().getStringExtra("RESULT").endsWith("no such city"));
	}
}
