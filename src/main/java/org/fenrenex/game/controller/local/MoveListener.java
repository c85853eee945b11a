package org.fenrenex.game.controller.local;

import org.fenrenex.game.move.MoveResult;

/**
 * Notified when a seat submits a move and when that move has been completed.
 */
public interface MoveListener {

	void moveStarted();

	void moveCompleted(MoveResult result);
}
