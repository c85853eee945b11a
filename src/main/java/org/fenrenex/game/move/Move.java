/*
 * A serializable move that one seat applies to a game context, returning a MoveResult.
 */
package org.fenrenex.game.move;

import java.io.Serializable;

public interface Move extends Serializable
{
    MoveResult apply(int seatNo, MoveContext game);
}
