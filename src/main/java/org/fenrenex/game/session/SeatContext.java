/*
 * Gives a seat's actions access to its seat index and game model.
 */
package org.fenrenex.game.session;

import org.fenrenex.game.controller.local.PlayerActions;
import org.fenrenex.game.model.GameModel;

public interface SeatContext extends PlayerActions {

	int getSeatIndex();

	GameModel<?, ?, ?> getModel();

}
