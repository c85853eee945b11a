/*
 * Factory whose handlers do nothing: create ignores its arguments and returns a handler with an
 * empty dispose.
 */
package org.fenrenex.game.handler;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;

public class DefaultFactory<Model extends GameModel<?,?,?>> implements Factory<Model> {
	@Override
	public GameHandler create(Model model, int playerIndex, PlayerInfo local) {
		return new GameHandler() {
			@Override
			public void dispose() {
			}
		};
	}
}
