/*
 * Move context used as the rules check before a move is applied to the game.
 */
package org.fenrenex.game;

import org.fenrenex.game.move.MoveContext;

public interface GameMoves extends MoveContext {
}
