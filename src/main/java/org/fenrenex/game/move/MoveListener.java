package org.fenrenex.game.move;

/**
 * Notified after the move of a seat has been executed.
 */
public interface MoveListener
{
    void moveExecuted(int seat, Move move, MoveResult result);
}
