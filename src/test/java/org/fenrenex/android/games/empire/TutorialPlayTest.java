/*
 * A single Robolectric test that follows the tutorial from its start, doing each step the panel
 * asks for and then checking the next message returned by d.said(). The steps must happen in this
 * order, because each message is checked right after the action that should bring it.
 */
package org.fenrenex.android.games.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.games.empire.citydialog.CityDialog;
import org.fenrenex.android.games.empire.citydialog.SelectUnitDialog;
import org.fenrenex.android.games.empire.unit.UnitDialog;
import org.fenrenex.games.empire.geometry.Location;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The tutorial from the splash: its panel says the next step once the player has done the last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialPlayTest {

	/**
	 * Opens the selection from + and picks the unit type by its tag; the caller runs d.settle()
	 * afterwards.
	 */
	private static void add(CityDialog city, String type) {
		AppHarness.click(city.findViewById(R.id.addButton));
		AppHarness.click(BoardDriver.tagged(AppHarness.showing(SelectUnitDialog.class), type));
	}

	@Test
	public void theMessagesAdvanceStepByStep() {
		BoardDriver d = BoardDriver.tutorial();
		Location home = d.at(2, 1);
		assertEquals("Welcome to the Empire tutorial. This is your first city. Tap it to open it. ", d.said());

		d.tap(home);
		CityDialog city = AppHarness.showing(CityDialog.class);
		assertEquals("The city is building an army. Tap + and add an army and a fighter to the queue. ", d.said());
		add(city, "army");
		d.settle();
		add(city, "fighter");
		d.settle();
		assertEquals("Well done. Now close the city. ", d.said());
		AppHarness.click(city.findViewById(R.id.g4a_closeButton));
		assertTrue(d.said().startsWith("Press End turn until your army is ready. Days left:"));
		d.endTurn();
		// After one ended turn the days-left count reads 3.
		assertTrue(d.said().endsWith(" 3, "));

		d.endTurnsUntilSelected();
		assertEquals("Your first army is ready. Tap the army to select it. ", d.said());
		// With the army selected in the city, a tap on the city opens the UnitDialog rather than
		// the city.
		d.tap(home);
		AppHarness.click(AppHarness.showing(UnitDialog.class).findViewById(R.id.g4a_closeButton));
		assertEquals("Open your city again. ", d.said());
		// A long press opens the city, even though the army standing in it takes plain taps.
		d.longPress(home);
		city = AppHarness.showing(CityDialog.class);
		assertEquals("Add one more army to the queue. You need more armies to capture new cities. ", d.said());
		add(city, "army");
		d.settle();
		assertEquals("Good. Close the city. ", d.said());
		AppHarness.click(city.findViewById(R.id.g4a_closeButton));
		assertEquals("Now move your army. Tap a square to show the path. Tap the end of the path again to move. ", d.said());
		d.moveTo(d.at(3, 2));
		assertTrue(d.said().startsWith("Excellent. Explore your island."));
	}
}
