/*
 * Robolectric tests that play the tutorial board through BoardDriver and AppHarness. They tap map
 * squares and click dialog views, then compare the city's model state, meaning its product queue
 * and supply lines, with what the dialogs show. Each test builds its own BoardDriver, so no board
 * state carries from one test to another. Each click that changes a product queue is followed by
 * d.settle() before the queue is read back through the queue helper.
 */
package org.fenrenex.android.games.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.games.empire.citydialog.CityDialog;
import org.fenrenex.android.games.empire.citydialog.SelectUnitDialog;
import org.fenrenex.android.games.empire.citydialog.SupplyLineDialog;
import org.fenrenex.android.games.empire.citydialog.UnitStatsDialog;
import org.fenrenex.android.games.empire.util.EmpireProgressBar;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.unit.UnitType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Cities on the tutorial's world: the home city 2,1 (no port) and the neutral port 5,2.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityPlayTest {

	/**
	 * Casts without a check, so any view passed here must be a TextView or the test fails with a
	 * ClassCastException.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Joins the queued unit type names with single spaces, so a queue of army then fighter gives
	 * "army fighter" and an empty queue gives "".
	 */
	private static String queue(City city) {
		StringBuilder names = new StringBuilder();
		for (UnitType type : city.getProductQueue())
			names.append(type.getName()).append(' ');
		return names.toString().trim();
	}

	@Test
	public void theCityDialogShowsProductProgressAndQueueAndChangesThem() {
		BoardDriver d = BoardDriver.tutorial();
		d.endTurn();
		d.endTurn();
		City home = d.intel().getCity(d.at(2, 1));
		// nothing selected: a tap on the city opens it
		d.tap(home.getLocation());
		CityDialog dialog = AppHarness.showing(CityDialog.class);
		assertEquals("Building: Army", text(dialog.findViewById(R.id.productLabel)));
		// The progress bar's private stars array is read by reflection through BoardDriver.get,
		// because the view offers no public way to count its stars.
		ImageView[] stars = BoardDriver.get((EmpireProgressBar) dialog.findViewById(R.id.progress), "stars");
		int shown = 0, done = 0;
		for (ImageView star : stars) {
			shown += star.getVisibility() == View.VISIBLE ? 1 : 0;
			// A star counts as done only when it is visible and holds the very drawable object
			// kept in the bar's onDrawable field, compared by reference.
			done += star.getVisibility() == View.VISIBLE && star.getDrawable() == BoardDriver.get(dialog.findViewById(R.id.progress), "onDrawable") ? 1 : 0;
		}
		assertEquals(4, shown);
		// The filled stars must match the city's progress rounded by Math.round; for example, a
		// progress of 1.5 rounds to 2 filled stars.
		assertEquals(Math.round(home.getProgress()), done);

		// + chooses from what this city can build: no ships away from the sea
		AppHarness.click(dialog.findViewById(R.id.addButton));
		SelectUnitDialog select = AppHarness.showing(SelectUnitDialog.class);
		assertEquals(2, ((LinearLayout) select.findViewById(R.id.unitList)).getChildCount());
		AppHarness.click(BoardDriver.tagged(select, "fighter"));
		d.settle();
		assertEquals("army fighter", queue(home));
		ViewGroup queued = dialog.findViewById(R.id.queue);
		// Tag "0" in the queue view is the fighter, the first entry after the current product, so
		// removing it leaves only "army" in the product queue.
		AppHarness.click(BoardDriver.tagged(queued, "0"));
		d.settle();
		assertEquals("army", queue(home));

		// the current product goes only when confirmed
		AppHarness.click(dialog.findViewById(R.id.product));
		// Button 1 of the confirmation declines, so the current product stays and the queue still
		// reads "army".
		BoardDriver.press(AppHarness.showing(GameAlertDialog.class), 1);
		assertEquals("army", queue(home));
		AppHarness.click(dialog.findViewById(R.id.product));
		// Button 0 confirms, which removes the current product and leaves the queue empty.
		BoardDriver.press(AppHarness.showing(GameAlertDialog.class), 0);
		d.settle();
		assertEquals("", queue(home));
		assertEquals("Building nothing", text(dialog.findViewById(R.id.productLabel)));
		// With nothing being built, a click on the product opens SelectUnitDialog directly rather
		// than asking for confirmation.
		AppHarness.click(dialog.findViewById(R.id.product));
		AppHarness.click(BoardDriver.tagged(AppHarness.showing(SelectUnitDialog.class), "army"));
		d.settle();
		assertEquals("army", queue(home));

		// + is turned off once the queue is full
		for (int i = 0; i < 12 && dialog.findViewById(R.id.addButton).isEnabled(); i++) {
			AppHarness.click(dialog.findViewById(R.id.addButton));
			AppHarness.click(BoardDriver.tagged(AppHarness.showing(SelectUnitDialog.class), "fighter"));
			d.settle();
		}
		// A full queue holds 11 entries: the army already there plus ten fighters added by the
		// loop.
		assertEquals(11, home.getProductQueue().size());

		// the statistics of every unit type
		AppHarness.click(dialog.findViewById(R.id.unitStats));
		UnitStatsDialog stats = AppHarness.showing(UnitStatsDialog.class);
		// The list's child at index 1 is taken as the army's row, and its cells are read in column
		// order.
		ViewGroup army = (ViewGroup) ((ViewGroup) stats.findViewById(R.id.unitList)).getChildAt(1);
		String[] row = new String[army.getChildCount()];
		for (int i = 0; i < row.length; i++)
			row[i] = text(army.getChildAt(i));
		assertEquals(Arrays.asList("Army", "0", "1", "4", "0"), Arrays.asList(row));
	}

	/**
	 * Relies on the tap opening the CityDialog, which is what a tap on a city does when no unit is
	 * selected.
	 */
	private SupplyLineDialog supplyLines(BoardDriver d, Location city) {
		d.tap(city);
		AppHarness.click(AppHarness.showing(CityDialog.class).findViewById(R.id.supplyLines));
		return AppHarness.showing(SupplyLineDialog.class);
	}

	@Test
	public void supplyLinesByLandSeaAndAirEndInTheTappedCityOrAreRefused() {
		BoardDriver d = BoardDriver.tutorial();
		d.endTurnsUntilSelected();
		// The army walks to 4,2, beside the port, and is put to sleep, so no unit is selected when
		// the cities are tapped.
		d.walk(d.at(4, 2));
		d.click("sleepButton");
		Location home = d.at(2, 1), port = d.at(5, 2);

		SupplyLineDialog lines = supplyLines(d, home);
		assertEquals(View.GONE, lines.findViewById(R.id.seaLineContainer).getVisibility());
		AppHarness.click(lines.findViewById(R.id.landLineButton));
		assertEquals("Tap the city the supply line goes to.", ShadowToast.getTextOfLatestToast());
		// While a supply line target is being picked, the patrol button reads "Cancel", and
		// clicking it further down leaves that mode.
		assertEquals("Cancel", text(d.view("patrolButton")));
		// Each refused tap shows its own toast and keeps the picking mode, so the next tap is
		// checked again: first a square with no city, then the line's own city, then the neutral
		// port.
		d.tap(d.at(3, 1));
		assertEquals("A supply line must end in a city.", ShadowToast.getTextOfLatestToast());
		d.tap(home);
		assertEquals("A supply line cannot end in its own city.", ShadowToast.getTextOfLatestToast());
		d.tap(port);
		assertEquals("That city is not yours.", ShadowToast.getTextOfLatestToast());
		// cancel: back to regular mode, where the sleeping army leaves the panel hidden
		d.click("patrolButton");
		assertEquals(View.INVISIBLE, d.view("buttonPanel").getVisibility());

		// the sleeping army takes the port
		d.endTurn();
		// The first tap selects the sleeping army, the second plans an attack on the port, and the
		// third carries it out.
		d.tap(d.at(4, 2));
		d.tap(port);
		d.tap(port);
		d.settle();
		// After the capture the port's owner is 0, the player's side.
		assertEquals(0, d.intel().getCityIntel(port).getOwner());

		AppHarness.click(supplyLines(d, home).findViewById(R.id.landLineButton));
		d.tap(port);
		// Index 0 of a city's supply lines holds the land line and index 2 holds the air line, as
		// the check below shows.
		assertEquals(port, d.intel().getCity(home).getSupplyLine(0));
		lines = supplyLines(d, port);
		assertEquals(View.VISIBLE, lines.findViewById(R.id.seaLineContainer).getVisibility());
		AppHarness.click(lines.findViewById(R.id.seaLineButton));
		d.tap(home);
		assertEquals("Sea supply lines need a port at both ends.", ShadowToast.getTextOfLatestToast());
		d.click("patrolButton");
		AppHarness.click(supplyLines(d, port).findViewById(R.id.airLineButton));
		d.tap(home);
		assertEquals(home, d.intel().getCity(port).getSupplyLine(2));

		lines = supplyLines(d, home);
		assertEquals("To 5,2", text(lines.findViewById(R.id.landLineLabel)));
		AppHarness.click(lines.findViewById(R.id.landLineButton));
		// Clicking the land button while a land line exists clears it instead of starting a new
		// pick, and the label falls back to "Land: none".
		assertNull(d.intel().getCity(home).getSupplyLine(0));
		assertEquals("Land: none", text(lines.findViewById(R.id.landLineLabel)));
	}
}
