package org.fenrenex.game.controller.local;

import org.fenrenex.event.Handle;
import org.fenrenex.game.move.Move;

/**
 * The actions a player may take on its seat.
 */
public interface PlayerActions {

	Handle addMoveListener(MoveListener listener);

	void submitMove(Move move);

	/**
	 * Restarts the stopped seat.
	 */
	void resume();

	/**
	 * Marks the seat ready to go on.
	 */
	void continuePlay();
}
