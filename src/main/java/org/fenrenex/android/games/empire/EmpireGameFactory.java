/*
 * Creates the game screen for a model. Each call builds an EmpireGame with the application's
 * option store and the stored lifecycle, makes it the activity's screen and returns it as the
 * handler.
 */
package org.fenrenex.android.games.empire;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.AppSettings;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.handler.Factory;
import org.fenrenex.game.handler.GameHandler;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.marked.MarkedLifecycle;

public class EmpireGameFactory implements Factory<EmpireModel> {

	private final FenreNexActivity activity;

	private final MarkedLifecycle lifecycle;

	public EmpireGameFactory(FenreNexActivity activity, MarkedLifecycle lifecycle) {
		this.activity = activity;
		this.lifecycle = lifecycle;
	}

	@Override
	public GameHandler create(EmpireModel model, int seat, PlayerInfo info) {
		// Only seat 0 is supported; the assert is checked only when assertions are enabled.
		assert (seat == 0);
		AppSettings options = activity.getGameApplication().getOptionsStore();
		EmpireGame game = new EmpireGame(activity, options, lifecycle, model);
		activity.setScreen(game);
		return game;
	}

}
