/*
 * Move in which one unit attacks another, both given by id. apply passes them with the acting
 * player's index to the MoveExecutor, and equality and hashing depend on both ids.
 */
package org.fenrenex.games.empire.move;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;

public class AttackUnit implements Move {

    private static final long serialVersionUID = -3079074270122728727L;

    private int attackerId;

    private int defenderId;

    public AttackUnit(int attackerId, int defenderId) {
        this.attackerId = attackerId;
        this.defenderId = defenderId;
    }

    /**
     * Leaves both ids at 0.
     */
    public AttackUnit() {
    }

    @Override
    public MoveResult apply(int playerIndex, MoveContext context) {
        // The context must implement MoveExecutor, or the cast throws ClassCastException.
        return ((MoveExecutor) context).attackUnit(playerIndex, attackerId, defenderId);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AttackUnit[attacker=");
        b.append(attackerId);
        b.append(",defender=");
        b.append(defenderId);
        b.append("]");
        return b.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For attacker 2 and defender 5 the hash is (31 + 2) * 31 + 5 = 1028; swapping the ids
        // gives 1178, so order counts.
        result = prime * result + attackerId;
        result = prime * result + defenderId;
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
        // Exact class comparison, so a subclass never equals an AttackUnit.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AttackUnit other = (AttackUnit) obj;
        if (attackerId != other.attackerId) {
            return false;
        }
        if (defenderId != other.defenderId) {
            return false;
        }
        return true;
    }
}
