/*
 * Builds a GameHandler for one player index of a given model.
 */
package org.fenrenex.game.handler;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;

public interface Factory<Model extends GameModel<?,?,?>> {
	public GameHandler create(Model model, int playerIndex, PlayerInfo local);
}
