package org.fenrenex.game.move;

import java.io.Serializable;

/**
 * The outcome of applying a move.
 */
public interface MoveResult extends Serializable
{
    MoveResult SUCCESS = new MoveSucceeded();

    boolean isSuccess();
}
