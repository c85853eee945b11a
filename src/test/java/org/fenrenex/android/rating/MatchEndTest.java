/*
 * Tests the end of a match and the wording of results. The first test plays a one-day match by the
 * robot's hint, follows the board, MatchView and EndMatchDialog to the splash, then reads the
 * offline rating file back through a new OfflineRatingStore. It lowers the static
 * EmpireRules.TURN_LIMIT and restores it in finally, as other tests read the same field.
 * formatResultGivesThePlace feeds formatResult team points built by points, scaled by 1,000,000.
 */
package org.fenrenex.android.rating;

import static org.fenrenex.android.AppHarness.click;
import static org.fenrenex.android.AppHarness.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.games.empire.EmpireGame;
import org.fenrenex.android.games.empire.EmpireSplashDialog;
import org.fenrenex.android.userinfo.MatchView;
import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.rating.BasicContestResult;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingRule;
import org.fenrenex.games.empire.EmpireRules;
import org.fenrenex.gamestore.client.LocalAccounts;
import org.fenrenex.gamestore.client.OfflineRatingStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MatchEndTest {

	private static String text(View dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * With the day limit at 0 the match ends after the first day, which the player plays by the
	 * hint's moves: MatchView and then EndMatchDialog give the result and place, and the offline
	 * ratings count the match and keep it in their file.
	 */
	@Test
	public void theMatchEndShowsTheResultAndTheRatingsKeepIt() {
		int limit = EmpireRules.TURN_LIMIT;
		// A limit of 0 ends the match after the first day.
		EmpireRules.TURN_LIMIT = 0;
		try {
			AppHarness app = new AppHarness().toSplash().newGame();
			GameApplication application = app.activity.getGameApplication();
			// At most 500 passes of 100 ms, 50 s of looper time, ending once the match result has
			// a completion time.
			for (int i = 0; i < 500 && application.getMatchResult().getCompletedAt() == null; i++) {
				GameSlot seat = application.getGameRunner().getSeatController(0);
				// A move is applied only when seat 0's controller is active and the model has
				// player 0 to move, so none is played on the other side's turn.
				if (seat.getController().isActive() && application.getGameModel().isPlayerActive(0))
					seat.getController().applyMove(application.getRobotMove());
				app.run(100);
			}
			// the board shows the outcome, then its end turn button goes on to the match view
			app.run(3000);
			assertEquals("Press End turn to leave the game.", ShadowToast.getTextOfLatestToast());
			// The end-turn button is read from the game view's endTurnButton field.
			click(ReflectionHelpers.getField(((EmpireGame) app.activity.getScreen()).getGameView(), "endTurnButton"));
			MatchView view = showing(MatchView.class);
			String result = application.formatResult(app.activity.getResources(),
					application.getMatchResult().getMatchResult());
			// Both sides end with 1 point, a tie.
			assertEquals("It is a tie. (1 - 1)", result);
			assertEquals(result, text(view.getContentView(), R.id.g4a_alertDialogTitle));
			assertEquals("1 - 1", text(view.getContentView(), R.id.g4a_alertDialogMessage));
			click(view.findViewById(R.id.g4a_dialogButton0));

			EndMatchDialog end = showing(EndMatchDialog.class);
			assertNotNull(end);
			assertEquals(result, text(end.getContentView(), R.id.g4a_alertDialogTitle));
			String shown = text(end.getContentView(), R.id.g4a_alertDialogMessage);
			assertTrue(shown, shown.startsWith("MatchCount: 1 (+1.0)\n"));
			click(end.findViewById(R.id.g4a_dialogButton0));
			assertNotNull(showing(EmpireSplashDialog.class));

			// A new store on the same file, with the same rules registered before load, checks
			// what was written to disk rather than what the running app holds in memory.
			OfflineRatingStore restarted = new OfflineRatingStore(
					new File(app.activity.getFilesDir(), "offline-ratings.dat"), false);
			for (RatingRule rule : application.getRatingList())
				restarted.registerRule(rule);
			restarted.load();
			Map<Long, Rating> ratings = restarted.getRatings(application.getOptions().getGameId(),
					LocalAccounts.DEFAULT, false);
			long gameId = application.getOptions().getGameId();
			RatingDescriptor matchCount = application.getGameStore().getRatings().getRatingDescriptors(gameId).get(0);
			assertEquals("MatchCount", matchCount.getName());
			// Shown as "MatchCount: 1", the value is stored as 1000000, so one match is kept in
			// millionths.
			assertEquals(1000000, ratings.get(matchCount.getId()).getValue());
		} finally {
			EmpireRules.TURN_LIMIT = limit;
		}
	}

	private static BasicContestResult points(long... points) {
		// Created through an empty anonymous subclass; each team's point is the given number times
		// 1,000,000.
		BasicContestResult result = new BasicContestResult(points.length) {
		};
		for (int team = 0; team < points.length; team++)
			result.setTeamPoint(team, points[team] * 1000000);
		return result;
	}

	/** Two teams give win, tie or loss; more teams give the place, shared or not. */
	@Test
	public void formatResultGivesThePlace() {
		GameApplication application = (GameApplication) RuntimeEnvironment.getApplication();
		Resources resources = application.getResources();
		// Each case gives the expected text and comma-separated points, team 0 being the player;
		// in "2,2,3,1" the player's 2 is matched once and beaten once, so the tie covers places 2
		// and 3 and is shown as place 3, while a tie at the top, as in "3,3,1", is shown as first
		// place.
		String[][] cases = {
				{ "You won. (3)", "3,1" }, { "It is a tie. (2)", "2,2" }, { "You lost. (1)", "1,2" },
				{ "You took first place. (3)", "3,1,2" }, { "You share first place. (3)", "3,3,1" },
				{ "You took last place, place 3. (1)", "1,2,3" },
				{ "You share last place, place 3. (1)", "1,1,3" },
				{ "You took place 2. (2)", "2,1,3" }, { "You share place 3. (2)", "2,2,3,1" } };
		for (String[] c : cases) {
			String[] values = c[1].split(",");
			long[] points = new long[values.length];
			for (int i = 0; i < values.length; i++)
				points[i] = Long.parseLong(values[i]);
			assertEquals(c[0], application.formatResult(resources, points(points)));
		}
	}
}
