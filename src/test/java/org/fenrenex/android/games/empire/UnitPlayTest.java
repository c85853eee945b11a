/*
 * Robolectric tests on the tutorial board that check how taps and long presses on the map, the
 * unit panel's buttons and the UnitDialog change the selected unit, its planned path, its orders
 * and its location. Most tests begin with endTurnsUntilSelected, so the home city's first unit is
 * selected. The fighter tests first switch the city's product through firstFighter. Played sounds
 * are cleared just before an action, so a sound assertion sees only that action's sounds.
 */
package org.fenrenex.android.games.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.games.empire.citydialog.CityDialog;
import org.fenrenex.android.games.empire.citydialog.SelectUnitDialog;
import org.fenrenex.android.games.empire.map.MapAnimator;
import org.fenrenex.android.games.empire.unit.UnitAction;
import org.fenrenex.android.games.empire.unit.UnitDialog;
import org.fenrenex.android.option.InterfaceSettingsDialog;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.orders.PatrolOrders;
import org.fenrenex.games.empire.orders.SleepOrders;
import org.fenrenex.games.empire.unit.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Units on the tutorial's world (own city 2,1; neutral port 5,2; enemy army 8,4 by its city 10,4):
 * taps on the map, the unit panel and the unit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnitPlayTest {

	@Test
	public void aTapPlansAPathAndATapOnItsEndMovesTheUnit() {
		BoardDriver d = BoardDriver.tutorial();
		Unit army = d.endTurnsUntilSelected();
		// Clearing the played sounds leaves only the select sound of the next tap to be checked.
		d.sounds().clearPlayed();

		d.tap(d.at(3, 2));
		assertEquals(d.at(3, 2), d.map().getPath().getEnd());
		assertEquals(UnitAction.MOVE, d.map().getPathAction());
		assertFalse(d.map().hasWarning());
		// the default sound volume 5 of 8
		assertEquals(5 / 8f, d.sounds().getResourcePlaybacks(R.raw.select).get(0).leftVolume, 0f);
		assertEquals(d.at(2, 1), army.getLocation());

		// A second tap on the end of the path carries out the move, and one second of run time
		// lets it finish.
		d.tap(d.at(3, 2));
		d.app.run(1000);
		assertEquals(d.at(3, 2), army.getLocation());
		// After the one-square step the army has one move left and the path is gone.
		assertEquals(1, army.getMovesLeft());
		assertNull(d.map().getPath());

		// sea: nothing to plan for an army, and it stays selected
		d.tap(d.at(2, 3));
		assertNull(d.map().getPath());
		assertEquals(army, d.selected());
		// its own city: a way in rather than the city's dialog
		d.tap(d.at(2, 1));
		// Tapping the home city while the army is selected plans a MOVE path into it, and no
		// CityDialog opens.
		assertEquals(UnitAction.MOVE, d.map().getPathAction());
		assertNull(AppHarness.showing(CityDialog.class));
	}

	@Test
	public void aTapSelectsAndALongPressActs() {
		BoardDriver d = BoardDriver.tutorial();
		Unit army = d.endTurnsUntilSelected();

		// on the selected unit's city a long press opens the city, with a buzz
		d.longPress(army.getLocation());
		CityDialog city = AppHarness.showing(CityDialog.class);
		assertNotNull(city);
		// The long press makes the vibrator buzz for 100 ms.
		assertEquals(100, shadowOf((Vibrator) d.app.activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		AppHarness.click(city.findViewById(R.id.g4a_closeButton));
		// a tap there opens the unit
		d.tap(army.getLocation());
		UnitDialog unit = AppHarness.showing(UnitDialog.class);
		assertNotNull(unit);
		AppHarness.click(unit.findViewById(R.id.g4a_closeButton));

		d.moveTo(d.at(3, 1));
		d.click("sleepButton");
		// Sleeping deselects the army; tapping its square selects it again.
		assertNull(d.selected());
		d.tap(d.at(3, 1));
		assertEquals(army, d.selected());
	}

	@Test
	public void theUnitPanelsButtons() {
		BoardDriver d = BoardDriver.tutorial();
		Unit army = d.endTurnsUntilSelected();
		View panel = d.view("buttonPanel");

		// later: to the back of the queue; the only unit comes up again
		d.click("delayButton");
		// With only one unit waiting, delaying it brings the same army straight back.
		assertEquals(army, d.selected());
		// skip: done for this turn
		d.click("skipButton");
		assertNull(d.selected());
		// After a skip no unit is selected, so the button panel is hidden.
		assertEquals(View.INVISIBLE, panel.getVisibility());
		d.endTurn();
		assertEquals(army, d.selected());
		// sleep: stays asleep over the next turn
		d.click("sleepButton");
		assertNull(d.selected());
		d.endTurn();
		// The sleeping army is not selected on the next turn, and it has not moved.
		assertNull(d.selected());
		assertEquals(d.at(2, 1), army.getLocation());
	}

	@Test
	public void patrolIsCarriedOutTurnAfterTurn() {
		BoardDriver d = BoardDriver.tutorial();
		Unit army = d.endTurnsUntilSelected();
		// The army walks to 4,1 and the turn ends, so a tap on 2,1 can plan a path for the patrol.
		d.walk(d.at(4, 1));
		d.endTurn();
		assertEquals(army, d.selected());
		// no path shown: nothing to patrol
		assertFalse(d.view("patrolButton").isEnabled());

		d.tap(d.at(2, 1));
		// Planning a path is what enables the patrol button.
		assertTrue(d.view("patrolButton").isEnabled());
		d.click("patrolButton");
		assertTrue(army.getOrders() instanceof PatrolOrders);
		// Right after the order the army is at 2,1.
		assertEquals(d.at(2, 1), army.getLocation());

		// a unit under orders is not idle: no warning
		d.click("endTurnButton");
		assertNull(AppHarness.showing(GameAlertDialog.class));
		d.app.run(2000);
		d.settle();
		// The patrol takes the army to 4,1 on the next turn and back to 2,1 on the turn after.
		assertEquals(d.at(4, 1), army.getLocation());
		d.endTurn();
		assertEquals(d.at(2, 1), army.getLocation());
	}

	@Test
	public void theUnitDialogShowsOrdersClearsThemAndDisbandsOnlyWhenConfirmed() {
		BoardDriver d = BoardDriver.tutorial();
		Unit army = d.endTurnsUntilSelected();
		// in a city: the container button opens it
		d.tap(army.getLocation());
		UnitDialog dialog = AppHarness.showing(UnitDialog.class);
		// A unit with no orders shows an empty orders line.
		assertEquals("", ((TextView) dialog.findViewById(R.id.unitOrders)).getText().toString());
		AppHarness.click(dialog.findViewById(R.id.containerButton));
		// The container button closes the unit dialog and opens the city the unit stands in.
		assertFalse(dialog.isShowing());
		AppHarness.click(AppHarness.showing(CityDialog.class).findViewById(R.id.g4a_closeButton));

		d.moveTo(d.at(3, 1));
		d.click("sleepButton");
		// The first tap selects the sleeper and the second opens its dialog.
		d.tap(d.at(3, 1));
		d.tap(d.at(3, 1));
		dialog = AppHarness.showing(UnitDialog.class);
		TextView orders = dialog.findViewById(R.id.unitOrders);
		assertEquals("Sleeping", orders.getText().toString());
		// The fuel row is hidden for this army.
		assertEquals(View.GONE, dialog.findViewById(R.id.fuelContainer).getVisibility());
		AppHarness.click(dialog.findViewById(R.id.clearOrders));
		assertNull(army.getOrders());
		assertEquals("", orders.getText().toString());

		// The destroy button closes the unit dialog before asking. Button 1 declines and keeps the
		// unit; button 0 below confirms and removes it.
		AppHarness.click(dialog.findViewById(R.id.destroyUnit));
		assertFalse(dialog.isShowing());
		BoardDriver.press(AppHarness.showing(GameAlertDialog.class), 1);
		assertTrue(d.intel().hasUnit(army));
		d.tap(army.getLocation());
		AppHarness.click(AppHarness.showing(UnitDialog.class).findViewById(R.id.destroyUnit));
		BoardDriver.press(AppHarness.showing(GameAlertDialog.class), 0);
		d.settle();
		assertFalse(d.intel().hasUnit(army));
		assertNull(d.selected());
	}

	@Test
	public void aFighterAttacksTheEnemyArmyAndIsWarnedWhenItCannotFlyBack() {
		BoardDriver d = BoardDriver.tutorial();
		Unit fighter = firstFighter(d);
		assertEquals("fighter", fighter.getUnitType().getName());

		// patrol needs a home base for a unit that uses fuel: its city, not the open sky
		d.tap(d.at(3, 1));
		assertTrue(d.view("patrolButton").isEnabled());
		d.walk(d.at(7, 3));
		d.tap(d.at(6, 2));
		assertNotNull(d.map().getPath());
		assertFalse(d.view("patrolButton").isEnabled());

		// Tapping the enemy army at 8,4 plans an ATTACK.
		d.tap(d.at(8, 4));
		assertEquals(UnitAction.ATTACK, d.map().getPathAction());
		d.sounds().clearPlayed();
		d.tap(d.at(8, 4));
		// The map's private battleLayer animator is read by reflection, to check that the attack
		// started an animation.
		MapAnimator animator = BoardDriver.get(d.map(), "battleLayer");
		assertTrue(animator.hasAnimations());
		assertTrue(d.sounds().wasResourcePlayed(R.raw.explosion));
		d.settle();
		// The enemy army's square is empty afterwards, and the fighter is still among the player's
		// units.
		assertTrue(d.intel().getUnitIntels(d.at(8, 4)).isEmpty());
		assertTrue(d.intel().hasUnit(fighter));

		// east along row 3 until one more square is farther from the city than the fuel left
		Location next = null;
		// Each pass first moves the fighter to the square planned on the pass before, then plans
		// one more square east on row 3. It stops when the map shows a warning or x reaches 14.
		for (int x = 8; x < 14 && !d.map().hasWarning(); x++) {
			if (next != null) {
				d.tap(next);
				d.settle();
			}
			next = d.at(x, 3);
			d.tap(next);
		}
		assertTrue(d.map().hasWarning());
		// For example, with 5 fuel left, a square 5 away from the home city is over the limit,
		// since 5 > 4.
		assertTrue(next.distance(d.at(2, 1)) > fighter.getFuelLeft() - 1);
		Location here = fighter.getLocation();
		d.tap(next);
		// Tapping the warned square again asks for confirmation; button 1 declines, and the
		// fighter stays where it was.
		GameAlertDialog suicide = AppHarness.showing(GameAlertDialog.class);
		assertEquals("Not enough fuel", ((TextView) suicide.findViewById(org.fenrenex.android.R.id.g4a_alertDialogTitle)).getText().toString());
		BoardDriver.press(suicide, 1);
		d.settle();
		assertEquals(here, fighter.getLocation());
	}

	/** The home city builds a fighter instead of its army; ends turns until it is selected. */
	private static Unit firstFighter(BoardDriver d) {
		d.tap(d.at(2, 1));
		CityDialog city = AppHarness.showing(CityDialog.class);
		AppHarness.click(city.findViewById(R.id.product));
		// Confirming removes the current army, so the next click on the product opens the unit
		// selection directly.
		BoardDriver.press(AppHarness.showing(GameAlertDialog.class), 0);
		AppHarness.click(city.findViewById(R.id.product));
		AppHarness.click(BoardDriver.tagged(AppHarness.showing(SelectUnitDialog.class), "fighter"));
		AppHarness.click(city.findViewById(R.id.g4a_closeButton));
		return d.endTurnsUntilSelected();
	}

	@Test
	public void aSleeperNextToAnEnemyAsksForOrdersAndKeepsItsSleep() {
		BoardDriver d = BoardDriver.tutorial();
		Unit fighter = firstFighter(d);
		d.walk(d.at(7, 3));
		d.click("sleepButton");
		// After the turn ends next to the enemy, the fighter is selected again but keeps its
		// SleepOrders.
		d.endTurn();
		assertEquals(fighter, d.selected());
		assertTrue(fighter.getOrders() instanceof SleepOrders);
	}

	@Test
	public void anArmyTakesThePortThenBoardsATransportBuiltThere() {
		BoardDriver d = BoardDriver.tutorial();
		d.endTurnsUntilSelected();
		d.walk(d.at(4, 2));
		d.endTurn();
		Location port = d.at(5, 2);
		// The port's pixel colour is sampled before the capture, to compare with the colour after
		// it.
		int neutral = d.app.draw().getPixel(d.x(port), d.y(port));

		d.tap(port);
		assertEquals(UnitAction.ATTACK, d.map().getPathAction());
		d.tap(port);
		d.settle();
		assertEquals(0, d.intel().getCityIntel(port).getOwner());
		// The port is drawn in a different colour once it is the player's.
		assertNotEquals(neutral, d.app.draw().getPixel(d.x(port), d.y(port)));

		// the port builds a transport while the next army waits next to it
		d.tap(port);
		CityDialog city = AppHarness.showing(CityDialog.class);
		AppHarness.click(city.findViewById(R.id.product));
		BoardDriver.press(AppHarness.showing(GameAlertDialog.class), 0);
		AppHarness.click(city.findViewById(R.id.product));
		AppHarness.click(BoardDriver.tagged(AppHarness.showing(SelectUnitDialog.class), "transport"));
		AppHarness.click(city.findViewById(R.id.g4a_closeButton));
		Unit army = d.endTurnsUntilSelected();
		d.walk(d.at(4, 2));
		d.click("sleepButton");
		Unit transport = null;
		// Ends up to ten turns, looking among the player's units for the transport after each one.
		for (int i = 0; i < 10 && transport == null; i++) {
			d.endTurn();
			for (Unit unit : d.intel().getOwnUnits())
				if (unit.getUnitType().getName().equals("transport"))
					transport = unit;
		}
		assertNotNull(transport);
		// in port the transport is taken from the city's list of units, then put to sea
		if (d.selected() != transport) {
			d.tap(port);
			CityDialog portDialog = AppHarness.showing(CityDialog.class);
			AppHarness.click(BoardDriver.tagged(portDialog.findViewById(R.id.unitList), "0"));
		}
		assertEquals(transport, d.selected());
		d.moveTo(d.at(5, 3));

		d.tap(army.getLocation());
		assertEquals(army, d.selected());
		d.tap(d.at(5, 3));
		// Tapping the transport's square with the army selected plans a BOARD action.
		assertEquals(UnitAction.BOARD, d.map().getPathAction());
		d.tap(d.at(5, 3));
		d.settle();
		assertEquals(transport, army.getTransport());

		// the transport's dialog lists its cargo; a tap on it selects the army
		if (d.selected() != transport)
			d.tap(d.at(5, 3));
		assertEquals(transport, d.selected());
		d.tap(d.at(5, 3));
		UnitDialog dialog = AppHarness.showing(UnitDialog.class);
		// The cargo list's entry "0" is the army, and clicking it selects the army.
		AppHarness.click(BoardDriver.tagged(dialog.findViewById(R.id.cargoList), "0"));
		assertEquals(army, d.selected());
	}

	@Test
	public void soundsAndMusicFollowTheSettingsVolumesAndASoundOfZeroIsSilent() {
		// Starts a new harness at the splash screen so the settings apply before any game begins.
		AppHarness app = new AppHarness().toSplash();
		AppHarness.click(AppHarness.showing(EmpireSplashDialog.class).findViewById(R.id.options));
		InterfaceSettingsDialog options = AppHarness.showing(InterfaceSettingsDialog.class);
		((SeekBar) options.findViewById(org.fenrenex.android.R.id.g4a_soundVolumeBar)).setProgress(0);
		((SeekBar) options.findViewById(org.fenrenex.android.R.id.g4a_musicVolumeBar)).setProgress(40);
		((SeekBar) options.findViewById(org.fenrenex.android.R.id.g4a_animSpeedBar)).setProgress(9);
		AppHarness.click(options.findViewById(org.fenrenex.android.R.id.g4a_acceptButton));
		MediaPlayer music = BoardDriver.get(app.activity, "musicPlayer");
		// A music volume of 40 gives a player volume of 0.4.
		assertEquals(0.4f, shadowOf(music).getLeftVolume(), 1e-6f);

		AppHarness.click(AppHarness.showing(EmpireSplashDialog.class).findViewById(R.id.startTutorial));
		BoardDriver d = new BoardDriver(app);
		music = BoardDriver.get(app.activity, "musicPlayer");
		// The tutorial plays the precinct_16 music at the same 0.4 volume.
		assertEquals(R.raw.precinct_16, shadowOf(music).getSourceResId());
		assertEquals(0.4f, shadowOf(music).getLeftVolume(), 1e-6f);
		d.endTurnsUntilSelected();
		d.sounds().clearPlayed();
		d.tap(d.at(3, 2));
		assertNotNull(d.map().getPath());
		// A path is planned, but with the sound volume at 0 no select sound is played.
		assertFalse(d.sounds().wasResourcePlayed(R.raw.select));
	}
}
