/*
 * Move that asks the game to destroy one unit by id for the acting player. Equality and hashing
 * rest on that id alone.
 */
package org.fenrenex.games.empire.move;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;

public class DestroyUnit implements Move {

    private static final long serialVersionUID = 6818576183656520254L;

    private int unitId;

    public DestroyUnit(int unitId) {
        this.unitId = unitId;
    }

    /**
     * Leaves unitId at 0.
     */
    public DestroyUnit() {

    }

    @Override
    public MoveResult apply(int playerIndex, MoveContext context) {
        // The context must implement MoveExecutor, or the cast throws ClassCastException.
        return ((MoveExecutor) context).destroyUnit(playerIndex, unitId);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DestroyUnit[unit=");
        b.append(unitId);
        b.append("]");
        return b.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash is 31 + unitId; for example, unit 9 gives 40.
        result = prime * result + unitId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a subclass never equals a DestroyUnit.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DestroyUnit other = (DestroyUnit) obj;
        if (unitId != other.unitId) {
            return false;
        }
        return true;
    }
    
}
