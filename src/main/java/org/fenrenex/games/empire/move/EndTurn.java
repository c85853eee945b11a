/*
 * Stateless move that ends the acting player's turn through the MoveExecutor. Every EndTurn equals
 * every other, including subclasses since equals uses instanceof, and the constant hash 17 keeps
 * that consistent.
 */
package org.fenrenex.games.empire.move;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;

public class EndTurn implements Move {

    private static final long serialVersionUID = 1279407132139913514L;

    @Override
    public MoveResult apply(int playerIndex, MoveContext context) {
        return ((MoveExecutor) context).endTurn(playerIndex);
    }

    @Override
    public String toString() {
        return "EndTurn[]";
    }

    @Override
    public int hashCode() {
        return 17;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof EndTurn)) {
            return false;
        }
        return true;
    }

}
