package org.fenrenex.android.play;

import static org.junit.Assert.assertTrue;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.games.empire.EmpireGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	@Test
	public void newGameShowsTheBoard() {
		AppHarness app = new AppHarness().toSplash().newGame();
		assertTrue(app.activity.getScreen() instanceof EmpireGame);
		assertTrue(app.activity.getGameApplication().getGameRunner().getSeatController(0).getController().isActive());
	}
}
