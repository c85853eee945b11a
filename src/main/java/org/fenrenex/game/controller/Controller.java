package org.fenrenex.game.controller;

import org.fenrenex.game.move.PlayerMove;

/**
 * Receives the moves dispatched to the private model of a seat.
 */
public interface Controller {

	void onMove(PlayerMove playerMove);
}
