/*
 * Robolectric tests drive the play activity through AppHarness to check the side menu panel and
 * the options menu. Each test builds a fresh harness, moves it to the splash and mostly into a new
 * game, then clicks or touches views. It asserts on panel visibility, toasts, the dialog on show
 * and the game model held by the application. The looper's clock is moved with app.run and idleFor
 * so that delayed work comes due. optionsMenuItems swaps the default uncaught-exception handler
 * and puts the earlier one back in finally, so later tests keep it.
 */
package org.fenrenex.android.play;

import static org.fenrenex.android.AppHarness.click;
import static org.fenrenex.android.AppHarness.idle;
import static org.fenrenex.android.AppHarness.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.R;
import org.fenrenex.android.games.empire.EmpireApplication;
import org.fenrenex.android.games.empire.tutorial.MessagePanel;
import org.fenrenex.android.rating.RatingsDialog;
import org.fenrenex.android.report.ReportActivity;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	/**
	 * Dispatches a lone ACTION_DOWN at (1,1) with no ACTION_UP, so unlike click it only starts a
	 * touch; the event is recycled once dispatched because obtain hands it out from a pool.
	 */
	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		view.dispatchTouchEvent(down);
		down.recycle();
	}

	/**
	 * The panel is reached as the parent of the reset button, so this holds only while that button
	 * sits directly in the panel.
	 */
	private static View panel(AppHarness app) {
		return (View) app.activity.findViewById(R.id.g4a_menuResetMatch).getParent();
	}

	/** The side menu acts only while playing, explains itself on first use and closes by itself. */
	@Test
	public void sideMenuOpensClosesAndClosesByItself() {
		// Before a game starts the toggle does nothing: a click on the splash leaves the panel
		// invisible.
		AppHarness app = new AppHarness().toSplash();
		View toggle = app.activity.findViewById(R.id.g4a_menuToggle);
		click(toggle);
		assertEquals(View.INVISIBLE, panel(app).getVisibility());

		app.newGame();
		// The first touch shows the toggle's explanation; the second shows none, so the toast
		// count stays at 1.
		touch(toggle);
		assertEquals("Menu\nOpens and closes the menu.", ShadowToast.getTextOfLatestToast());
		touch(toggle);
		assertEquals(1, ShadowToast.shownToastCount());
		click(toggle);
		assertEquals(View.VISIBLE, panel(app).getVisibility());
		// A second click closes it, and 1500 ms of looper time are run so that delayed hiding has
		// come due before the check.
		click(toggle);
		app.run(1500);
		assertEquals(View.INVISIBLE, panel(app).getVisibility());

		// Reopened and left alone, it must close by itself.
		click(toggle);
		// the check compares the wall clock, which the looper's clock does not move: the last touch
		// is put 30 s back before the check comes due
		ReflectionHelpers.setField(app.activity, "lastTouchTime", System.currentTimeMillis() - 30000);
		// Steps the main looper 30 s in one-second slices, so tasks posted along the way with
		// their own delays also come due.
		for (int second = 0; second < 30; second++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.run(1500);
		assertEquals(View.INVISIBLE, panel(app).getVisibility());
	}

	/** Reset asks first and then starts a new match; the ratings list the player's ratings. */
	@Test
	public void resetAndRatingsButtons() {
		AppHarness app = new AppHarness().toSplash().newGame();
		// Kept so the tests can tell whether reset swapped in a new model.
		GameModel<?, ?, ?> model = app.activity.getGameApplication().getGameModel();
		click(app.activity.findViewById(R.id.g4a_menuToggle));
		click(app.activity.findViewById(R.id.g4a_menuResetMatch));
		GameAlertDialog confirm = showing(GameAlertDialog.class);
		assertEquals("New match", ((TextView) confirm.findViewById(R.id.g4a_alertDialogTitle)).getText());
		// Button 1 declines: the same model stays in place.
		click(confirm.findViewById(R.id.g4a_dialogButton1));
		assertSame(model, app.activity.getGameApplication().getGameModel());
		// Taken from the old match before the reset, so its beep can be checked once that match's
		// screen is gone.
		MessagePanel panel = ((EmpireApplication) app.activity.getGameApplication()).getMessagePanel();
		click(app.activity.findViewById(R.id.g4a_menuResetMatch));
		// Button 0 confirms: play goes on with a different model.
		click(showing(GameAlertDialog.class).findViewById(R.id.g4a_dialogButton0));
		assertTrue(app.activity.getStateMachine().isIn(PlayState.PLAYING));
		assertNotSame(model, app.activity.getGameApplication().getGameModel());
		// the old match's screen has freed its advisor's beep
		MediaPlayer beep = ReflectionHelpers.getField(panel, "beep");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());

		click(app.activity.findViewById(R.id.g4a_menuRatings));
		String ratings = ((TextView) showing(RatingsDialog.class).findViewById(R.id.g4a_alertDialogMessage))
				.getText().toString();
		// The counts start at 0 because no match has been completed yet.
		assertTrue(ratings, ratings.startsWith("MatchCount: 0\nTotalMatchesWon: 0\n"));
	}

	/**
	 * The options menu: report opens ReportActivity, load game by id opens its dialog (and its failure dialog), reset asks,
	 * and "Error" throws into the crash reporter, which keeps the crash in crash.data.
	 */
	@Test
	public void optionsMenuItems() {
		// Collects whatever reaches the replacement handler, so the crash can be checked without
		// ending the test run.
		final List<Throwable> passedOn = new ArrayList<>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
		try {
			AppHarness app = new AppHarness().toSplash().newGame();
			// RoboMenu is filled by the activity itself; the items are then looked up by their ids
			// 0 to 3.
			RoboMenu menu = new RoboMenu(app.activity);
			app.activity.onCreateOptionsMenu(menu);

			app.activity.onMenuItemClick(menu.findItem(0));
			assertEquals(ReportActivity.class.getName(),
					shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
			app.activity.onMenuItemClick(menu.findItem(1));
			GameAlertDialog load = showing(GameAlertDialog.class);
			assertEquals(R.id.g4a_loadGameDialog, load.getContentId());
			assertNotNull(load.findViewById(R.id.g4a_loadGameDialogInput));
			// Button 1 leaves the load dialog; showLoadError is called directly with a message and
			// a code to show the failure dialog, whose text joins both as "Error code:
			// 404\nMessage: no such game".
			click(load.findViewById(R.id.g4a_dialogButton1));
			app.activity.showLoadError("no such game", 404);
			GameAlertDialog failed = showing(GameAlertDialog.class);
			assertEquals(R.id.g4a_loadGameFailedDialog, failed.getContentId());
			assertEquals("Error code: 404\nMessage: no such game",
					((TextView) failed.findViewById(R.id.g4a_alertDialogMessage)).getText().toString());
			failed.dismiss();

			// its confirmation resets as the side menu's does (resetAndRatingsButtons)
			app.activity.onMenuItemClick(menu.findItem(2));
			assertEquals("Reset", ((TextView) showing(GameAlertDialog.class).findViewById(R.id.g4a_alertDialogTitle)).getText());
			showing(GameAlertDialog.class).dismiss();

			try {
				// Item 3 throws a RuntimeException whose message is "Just a test".
				app.activity.onMenuItemClick(menu.findItem(3));
			} catch (RuntimeException error) {
				// the looper hands an exception thrown by a click to the default handler
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
			}
			assertEquals("Just a test", passedOn.get(0).getMessage());
			assertTrue(app.activity.getFileStreamPath("crash.data").exists());
		} finally {
			// Restores the earlier handler even when an assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	/**
	 * Autoplay lets the robot play the player's seat with the hint's moves
	 * (GameApplication.getRobotMove) over several days, until it is stopped.
	 */
	@Test
	public void autoplayLetsTheRobotPlayThePlayersSeat() throws Exception {
		AppHarness app = new AppHarness().toSplash().newGame();
		// The robot's hint must exist before autoplay takes over the seat.
		Move hint = app.activity.getGameApplication().getRobotMove();
		assertNotNull(hint);
		RoboMenu menu = new RoboMenu(app.activity);
		app.activity.onCreateOptionsMenu(menu);
		// Item 4 is a toggle: its title flips between "Start autoplay" and "Stop autoplay".
		app.activity.onMenuItemClick(menu.findItem(4));
		assertEquals("Stop autoplay", menu.findItem(4).getTitle().toString());

		List<List<PlayerMove>> moves = app.activity.getGameApplication().getPlayerMoves();
		int days = 0;
		// At most 3000 passes of idle plus a 5 ms real sleep, about 15 s of wall time, ending once
		// seat 0 has ended three turns.
		for (int i = 0; i < 3000 && days < 3; i++) {
			idle();
			Thread.sleep(5);
			// Recounted from zero on each pass, since the list of moves keeps growing; each
			// EndTurn by seat 0 counts as one day.
			days = 0;
			for (PlayerMove move : moves.get(0))
				if (move.getSeat() == 0 && move.getMove().getClass().getSimpleName().equals("EndTurn"))
					days++;
		}
		assertTrue(days >= 3);
		app.activity.onMenuItemClick(menu.findItem(4));
		assertEquals("Start autoplay", menu.findItem(4).getTitle().toString());
	}
}
