/*
 * Robolectric tests of a match against the robot on a newly generated world. They drive the
 * board's pinch and drag gestures, the end-turn button and its dialogs, then check the map
 * geometry, the day label, the save files, the history chart data and the final result.
 * EmpireRules.TURN_LIMIT is a static field shared across tests; one test lowers it, and the @After
 * method puts it back to Integer.MAX_VALUE. Calls to d.app.run with a time in milliseconds let the
 * robot's turn and the animations run before the day or the match state is checked.
 */
package org.fenrenex.android.games.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.games.empire.dialog.HistoryDialog;
import org.fenrenex.android.games.empire.map.MapGeometry;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.userinfo.MatchView;
import org.fenrenex.android.view.GameAlertDialog;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.games.empire.EmpireRules;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.unit.Unit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * A match against the robot on a new random world: the map's gestures, ending turns, the history
 * chart and the end of the match.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchPlayTest {

	@After
	public void noTurnLimit() {
		EmpireRules.TURN_LIMIT = Integer.MAX_VALUE;
	}

	@Test
	public void pinchZoomsWithinItsLimitsAndDragScrollsAroundTheWorld() {
		BoardDriver d = BoardDriver.newGame();
		MapGeometry g = d.geometry();
		// The scale is copied before pinching, because g.scale itself changes as the gestures are
		// applied.
		float scale = g.scale;
		// By the assertions, a pinch whose second argument exceeds its first zooms in, and one
		// whose second argument is smaller zooms out.
		d.pinch(100, 300);
		assertTrue(g.scale > scale);
		// Four wide pinches are enough to reach the upper limit, and the scale is clamped exactly
		// to maxScale, checked with a delta of 0.
		for (int i = 0; i < 4; i++)
			d.pinch(100, 700);
		assertEquals(g.maxScale, g.scale, 0f);
		// Six pinches in the other direction clamp the scale exactly to minScale.
		for (int i = 0; i < 6; i++)
			d.pinch(700, 100);
		assertEquals(g.minScale, g.scale, 0f);

		// the square under the finger goes along; three drags take it once around the world
		for (int i = 0; i < 3; i++) {
			// The world column and row under screen point 100,100 are noted before the drag; after
			// dragging 600 pixels to the right they must sit under 700,100.
			int x = g.toWorldX(100), y = g.toWorldY(100);
			d.drag(100, 100, 600, 0);
			assertEquals(x, g.toWorldX(700));
			assertEquals(y, g.toWorldY(100));
		}
		// half a square shows at the left edge: it is the column before the first whole square
		d.drag(100, 100, g.sectorWidth / 2 - g.offsetX, 0);
		// The column at x 0 is the one just before the column at offsetX, wrapped around the
		// world. For example, with worldWidth 30 and column 0 at offsetX, (0 + 29) % 30 gives 29.
		// Adding worldWidth - 1 instead of subtracting 1 keeps the operand of % non-negative.
		assertEquals((g.toWorldX(g.offsetX) + g.worldWidth - 1) % g.worldWidth, g.toWorldX(0));
	}

	@Test
	public void endTurnSavesThenTheRobotPlaysAndTheDayAdvances() throws Exception {
		BoardDriver d = BoardDriver.newGame();
		assertEquals("Day 1", d.day());
		// The .model files are deleted first, so when End turn is pressed the same count has to be
		// written again.
		File[] saves = d.app.activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".model"));
		for (File save : saves)
			assertTrue(save.delete());

		d.click("endTurnButton");
		assertEquals(saves.length, d.app.activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".model")).length);
		// Two seconds of run time let the robot play its turn before the day is read.
		d.app.run(2000);
		assertEquals("Day 2", d.day());
		List<PlayerMove> moves = d.app.activity.getGameApplication().getPlayerMoves().get(0);
		// The last move recorded in the first moves list is made by seat 1, the robot, so the
		// robot has played.
		assertEquals(1, moves.get(moves.size() - 1).getSeat());

		Unit army = d.endTurnsUntilSelected();
		// The army steps onto the first neighbouring land square that has no city, then stops
		// looking.
		for (Direction direction : Direction.values()) {
			Location next = army.getLocation().neighbor(direction);
			if (d.intel().getTerrain(next) == Terrain.LAND && d.intel().getCityIntel(next) == null) {
				d.moveTo(next);
				break;
			}
		}
		// asleep, so that it is drawn steadily rather than flashing as the selected unit
		d.click("sleepButton");
		d.endTurn();
		d.endTurn();
		assertEquals("Day 7", d.day());
		assertTrue(d.view("endTurnButton").isEnabled());
		// Writes the board to a PNG file and expects the file to be non-empty.
		assertTrue(d.save("board-after-turns.png").length() > 0);
		// The army must still be among the player's units after the robot's turns.
		assertTrue(d.intel().hasUnit(army));
	}

	@Test
	public void idleUnitsBringTheWarning() {
		BoardDriver d = BoardDriver.newGame();
		Unit army = d.endTurnsUntilSelected();
		String day = d.day();

		d.click("endTurnButton");
		GameAlertDialog warning = AppHarness.showing(GameAlertDialog.class);
		// The army has no orders, so ending the turn asks first and counts one idle unit.
		assertEquals("1 units have no orders. End the turn anyway?",
				((TextView) warning.findViewById(org.fenrenex.android.R.id.g4a_alertDialogMessage)).getText().toString());
		// While the warning is open the end-turn button is disabled.
		assertFalse(d.view("endTurnButton").isEnabled());
		// Button 1 declines: the day stays the same, the button is enabled again and the army is
		// still selected.
		BoardDriver.press(warning, 1);
		assertEquals(day, d.day());
		assertTrue(d.view("endTurnButton").isEnabled());
		assertEquals(army, d.selected());

		d.click("endTurnButton");
		warning = AppHarness.showing(GameAlertDialog.class);
		// The check box that turns the warning off is the first child of the dialog's content;
		// button 0 then ends the turn.
		CheckBox off = (CheckBox) ((android.view.ViewGroup) warning.findViewById(org.fenrenex.android.R.id.g4a_alertDialogContent)).getChildAt(0);
		AppHarness.click(off);
		BoardDriver.press(warning, 0);
		d.app.run(2000);
		assertFalse(day.equals(d.day()));

		// not asked again, though the army still waits for orders
		day = d.day();
		d.click("endTurnButton");
		assertNull(AppHarness.showing(GameAlertDialog.class));
		d.app.run(2000);
		assertFalse(day.equals(d.day()));
	}

	@Test
	public void longPressOnEndTurnShowsTheHistoryOfCitiesAndUnits() {
		BoardDriver d = BoardDriver.newGame();
		d.endTurn();
		d.endTurn();
		// performLongClick returns true only when a long-click listener handled the press.
		assertTrue(d.view("endTurnButton").performLongClick());
		AppHarness.idle();
		HistoryDialog history = AppHarness.showing(HistoryDialog.class);
		// The chart view is the first child of the first child of the dialog's content view.
		View chart = ((ViewGroup) ((ViewGroup) history.findViewById(R.id.content)).getChildAt(0)).getChildAt(0);
		// the dialog's window wraps its content: the chart must be laid out wide enough to read
		assertTrue(chart.getWidth() > chart.getResources().getDisplayMetrics().widthPixels / 2);
		// The chart's private chart field, and in turn that object's private dataset field, are
		// read by reflection.
		XYMultipleSeriesDataset lines = BoardDriver.get(BoardDriver.get(chart, "chart"), "dataset");
		String[] titles = { "Your cities", "Enemy cities", "Your units", "Enemy units" };
		assertEquals(titles.length, lines.getSeriesCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], lines.getSeriesAt(i).getTitle());
			// Every series must have as many points as the first series, "Your cities".
			assertEquals(lines.getSeriesAt(0).getItemCount(), lines.getSeriesAt(i).getItemCount());
		}
		assertTrue(lines.getSeriesAt(0).getItemCount() >= 2);
		// The second point of "Your cities" has a y value of 1.
		assertEquals(1, lines.getSeriesAt(0).getY(1), 0);
	}

	@Test
	public void theResultIsShownThenEndLeavesTheMatch() throws Exception {
		BoardDriver d = BoardDriver.newGame();
		// the engine's own limit ends the match when this round is over
		EmpireRules.TURN_LIMIT = -1;
		AppHarness.click(d.view("endTurnButton"));
		// Polls for up to 30 steps of 300 ms, stopping at the first toast.
		for (int i = 0; i < 30 && ShadowToast.getTextOfLatestToast() == null; i++)
			d.app.run(300);
		assertEquals("Press End turn to leave the game.", ShadowToast.getTextOfLatestToast());
		assertTrue(d.view("endTurnButton").isEnabled());
		// The board's message text is read through two reflected fields, messageText and then its
		// text.
		assertEquals("Victory!", BoardDriver.get(BoardDriver.get(d.board(), "messageText"), "text"));

		// the game is held from here on, until End
		AppHarness.click(d.view("endTurnButton"));
		MatchView result = AppHarness.showing(MatchView.class);
		assertNotNull(result);
		// Button 0 of the result view leaves the match, after which the state machine is no longer
		// PLAYING.
		BoardDriver.press(result, 0);
		d.app.run(1000);
		assertFalse(d.app.activity.getStateMachine().isIn(PlayState.PLAYING));
	}
}
