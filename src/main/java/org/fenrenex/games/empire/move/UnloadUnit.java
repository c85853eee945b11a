/*
 * Move that unloads a cargo unit in a direction from its carrier, passing both to the
 * MoveExecutor. Equality and hashing use the cargo id and the direction.
 */
package org.fenrenex.games.empire.move;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.empire.geometry.Direction;

public class UnloadUnit implements Move {

    private static final long serialVersionUID = -8632466389465428957L;

    private int cargoId;

    private Direction to;

    public UnloadUnit(int cargoId, Direction to) {
        this.cargoId = cargoId;
        this.to = to;
    }

    /**
     * Leaves cargoId at 0 and the direction null.
     */
    public UnloadUnit() {
    }

    @Override
    public MoveResult apply(int playerIndex, MoveContext context) {
        // The context must implement MoveExecutor, or the cast throws ClassCastException.
        return ((MoveExecutor) context).unloadUnit(playerIndex, cargoId, to);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("UnloadUnit[cargo=");
        b.append(cargoId);
        b.append(",to=");
        b.append(to);
        b.append("]");
        return b.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + cargoId;
        // A null direction adds 0 to the hash.
        result = prime * result + ((to == null) ? 0 : to.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        UnloadUnit other = (UnloadUnit) obj;
        if (cargoId != other.cargoId) {
            return false;
        }
        // Directions are compared by reference, so two moves match only if they hold the very same
        // Direction instance, or both hold null.
        if (to != other.to) {
            return false;
        }
        return true;
    }
}
