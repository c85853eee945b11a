/*
 * Move that asks the game to attack the city at a map coordinate with the given unit. It keeps
 * only the attacker id and the two coordinates, and apply hands them to the MoveExecutor along
 * with the acting player's index. Equality and hashing use all three ints.
 */
package org.fenrenex.games.empire.move;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.empire.geometry.Location;

public class AttackCity implements Move {
    private static final long serialVersionUID = 1313757160735629868L;

    private int attackerId;

    private int cityX;

    private int cityY;

    /**
     * Only the x and y ints are kept, so the move holds no reference to the Location passed in.
     */
    public AttackCity(int attackerId, Location location) {
        this.attackerId = attackerId;
        this.cityX = location.getX();
        this.cityY = location.getY();
    }

    /**
     * Leaves attacker and coordinates at 0.
     */
    public AttackCity() {
    }

    @Override
    public MoveResult apply(int playerIndex, MoveContext context) {
        // The context must implement MoveExecutor, or the cast throws ClassCastException.
        return ((MoveExecutor) context).attackCity(playerIndex, attackerId, cityX, cityY);
    }

    @Override
    public String toString() {
        // Prints, for example, "AttackCity[attacker=7,city=3,4]".
        StringBuilder b = new StringBuilder();
        b.append("AttackCity[attacker=");
        b.append(attackerId);
        b.append(",city=");
        b.append(cityX);
        b.append(',');
        b.append(cityY);
        b.append("]");
        return b.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For attacker 7 at city 3,4 the hash is ((31 + 7) * 31 + 3) * 31 + 4 = 36615.
        result = prime * result + attackerId;
        result = prime * result + cityX;
        result = prime * result + cityY;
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
        // Exact class comparison, so a subclass instance never equals an AttackCity.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AttackCity other = (AttackCity) obj;
        if (attackerId != other.attackerId) {
            return false;
        }
        if (cityX != other.cityX) {
            return false;
        }
        if (cityY != other.cityY) {
            return false;
        }
        return true;
    }
    
}
