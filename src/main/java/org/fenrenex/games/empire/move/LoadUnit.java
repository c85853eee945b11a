/*
 * Move that loads a cargo unit onto a transport unit, both given by id, through the MoveExecutor.
 * Equality and hashing use both ids.
 */
package org.fenrenex.games.empire.move;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;

public class LoadUnit implements Move {

    private static final long serialVersionUID = 947023969289076998L;

    private int transportId;

    private int cargoId;

    /**
     * The constructor takes cargo first and transport second, while toString prints transport
     * first.
     */
    public LoadUnit(int cargoId, int transportId) {
        this.transportId = transportId;
        this.cargoId = cargoId;
    }

    public LoadUnit() {
    }

    @Override
    public MoveResult apply(int playerIndex, MoveContext context) {
        // The context must implement MoveExecutor, or the cast throws ClassCastException.
        return ((MoveExecutor) context).loadUnit(playerIndex, cargoId, transportId);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("LoadUnit[transport=");
        b.append(transportId);
        b.append(",cargo=");
        b.append(cargoId);
        b.append("]");
        return b.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For cargo 3 and transport 8 the hash is (31 + 3) * 31 + 8 = 1062.
        result = prime * result + cargoId;
        result = prime * result + transportId;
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
        // Exact class comparison, so a subclass never equals a LoadUnit.
        if (getClass() != obj.getClass()) {
            return false;
        }
        LoadUnit other = (LoadUnit) obj;
        if (cargoId != other.cargoId) {
            return false;
        }
        if (transportId != other.transportId) {
            return false;
        }
        return true;
    }

}
