/*
 * An empty interface that Move.apply receives as its context argument; it declares no members.
 */
package org.fenrenex.game.move;

public interface MoveContext
{
}
