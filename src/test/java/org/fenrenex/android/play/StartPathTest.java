/*
 * Tests the start path: disclaimer, splash, a new game's board, back and continue after a restart.
 * The helpers reach the model through seat 0's controller in the game runner, find the day label
 * by its "Day " text and take the end-turn button as the plain Button on screen; endTurn clicks it
 * and runs 2000 ms of looper time for the turn to pass.
 */
package org.fenrenex.android.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.games.empire.EmpireGame;
import org.fenrenex.android.games.empire.EmpireSplashDialog;
import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.games.empire.citydialog.CityDialog;
import org.fenrenex.android.games.empire.map.MapView;
import org.fenrenex.android.games.empire.unit.LiveUnitView;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** On the 800x480 screen that AppHarness.draw() shows, so the map centres as it is drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartPathTest {

	@Test
	public void theDisclaimerShowsOnceThenTheSplash() {
		// start(null) is a first start, so the disclaimer is up.
		AppHarness app = new AppHarness().start(null);
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(disclaimer.isShowing());
		AppHarness.click(disclaimer.getButton(DialogInterface.BUTTON_POSITIVE));
		EmpireSplashDialog splash = AppHarness.showing(EmpireSplashDialog.class);
		assertTrue(splash.findViewById(R.id.newGame).isEnabled());
		// Continue is off as there is no match to go on with yet.
		assertFalse(splash.findViewById(R.id.continueGame).isEnabled());

		app.restart();
		// After a restart the latest alert is still the first one, so no new disclaimer was shown.
		assertSame(disclaimer, ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(AppHarness.showing(EmpireSplashDialog.class));
	}

	@Test
	public void newGameShowsTheBoardWithTheFirstCityAndItsFirstArmy() {
		AppHarness app = new AppHarness().toSplash().newGame();
		assertTrue(app.activity.getScreen() instanceof EmpireGame);
		PlayerIntel intel = model(app).getPlayerIntel(0);
		assertEquals("Day 1", label(app).getText());
		// the map is centred on the player's only city: tapping the middle opens it
		app.run(500);
		app.tap(app.views(MapView.class).get(0));
		// The player starts with exactly one city.
		assertEquals(1, intel.getCities().size());
		assertNotNull(AppHarness.showing(CityDialog.class));
		AppHarness.showing(CityDialog.class).dismiss();
		// no unit yet, so no unit panel; the turn that brings the city's army selects it
		for (int day = 1; intel.getOwnUnits().isEmpty() && day < 10; day++) {
			assertTrue(app.views(LiveUnitView.class).isEmpty());
			endTurn(app);
		}
		LiveUnitView unitPanel = app.views(LiveUnitView.class).get(0);
		// The panel shows the player's first unit.
		assertSame(intel.getOwnUnits().get(0), unitPanel.getUnit());
	}

	@Test
	public void backReturnsToTheSplashAndContinueAfterARestartResumesTheMatch() {
		AppHarness app = new AppHarness().toSplash().newGame();
		endTurn(app);
		assertEquals("Day 2", label(app).getText());
		// Back is followed by idle so the posted work that brings up the splash runs before the
		// check.
		app.activity.onBackPressed();
		AppHarness.idle();
		assertNotNull(AppHarness.showing(EmpireSplashDialog.class));

		app.restart();
		AppHarness.click(AppHarness.showing(EmpireSplashDialog.class).findViewById(R.id.continueGame));
		assertTrue(app.activity.getStateMachine().isIn(PlayState.PLAYING));
		// Round 1 is shown as "Day 2": the round count starts at 0 while the label starts at 1.
		assertEquals(1, model(app).getPlayerIntel(0).getCurrentRound());
		assertEquals("Day 2", label(app).getText());
	}

	private static EmpireModel model(AppHarness app) {
		// Seat 0 is the player's seat.
		return (EmpireModel) app.activity.getGameApplication().getGameRunner().getSeatController(0).getController().getModel();
	}

	/** The board's day label: the text beside the end-turn button. */
	private static TextView label(AppHarness app) {
		// The first TextView whose text starts with "Day ", or null when there is none.
		for (TextView view : app.views(TextView.class))
			if (view.getText().toString().startsWith("Day "))
				return view;
		return null;
	}

	private static void endTurn(AppHarness app) {
		View endTurn = null;
		// The exact class check skips Button subclasses; if several plain buttons show, the last
		// one in views order is taken.
		for (Button button : app.views(Button.class))
			if (button.getClass() == Button.class)
				endTurn = button;
		assertTrue(endTurn.isEnabled());
		AppHarness.click(endTurn);
		app.run(2000);
	}
}
