package org.fenrenex.game.controller.server;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.util.Stoppable;

/**
 * Interface represents a controller at the "server" side. Provides methods to
 * work with {@link GameServerController}
 *
 */
public interface ServerController extends Stoppable {

	/**
	 * Assigns a player to a seat.
	 * 
	 * @return seat number assigned to the player
	 */

	int assignSeat(PlayerInfo playerInfo, PlayerOptions options);

	/**
	 * A move of the given seat is applied to the model.
	 */
	MoveResult applyMove(int seatIndex, Move move);

	/**
	 * Brings the activity of the model in line with the seats of the table.
	 */
	void update();

	/**
	 * Starts the session.
	 */
	void startSession();

}
