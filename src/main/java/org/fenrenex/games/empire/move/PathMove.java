/*
 * Move that sends one unit along a Path, passing the unit id and path to the MoveExecutor.
 * Equality and hashing cover both, and the path may be null.
 */
package org.fenrenex.games.empire.move;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.empire.geometry.Path;

public class PathMove implements Move {

    private static final long serialVersionUID = -5649244317067787753L;

    private int unitId;

    /**
     * Kept by reference; equality and hashing rely on Path's own equals and hashCode.
     */
    private Path path;

    public PathMove(int unitId, Path path) {
        this.unitId = unitId;
        this.path = path;
    }

    /**
     * Leaves unitId at 0 and path null.
     */
    public PathMove() {
    }

    @Override
    public MoveResult apply(int playerIndex, MoveContext context) {
        // The context must implement MoveExecutor, or the cast throws ClassCastException.
        return ((MoveExecutor) context).movePath(playerIndex, unitId, path);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PathMove[unitId=");
        b.append(unitId);
        b.append(", path=");
        b.append(path);
        b.append("]");
        return b.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null path adds 0, so unit 4 with no path hashes to (31 + 0) * 31 + 4 = 965.
        result = prime * result + ((path == null) ? 0 : path.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        PathMove other = (PathMove) obj;
        // Null-safe comparison: two null paths count as equal, but null against a non-null path
        // does not.
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        if (unitId != other.unitId) {
            return false;
        }
        return true;
    }

}
