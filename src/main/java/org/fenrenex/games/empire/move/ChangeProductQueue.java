/*
 * Move that replaces a city's production queue with an array of unit type names, passing the city
 * coordinates and the array to the MoveExecutor. It defines no equals or hashCode, so two
 * instances compare by identity.
 */
package org.fenrenex.games.empire.move;

import java.util.Arrays;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.empire.geometry.Location;

public class ChangeProductQueue implements Move {

    private static final long serialVersionUID = -3372804956223302325L;

    private int cityX;

    private int cityY;

    private String[] unitTypes;

    public ChangeProductQueue(Location cityLocation, String[] unitTypes) {
        this.cityX = cityLocation.getX();
        this.cityY = cityLocation.getY();
        // The array is kept by reference, so the caller's later edits to it show up in the move.
        this.unitTypes = unitTypes;
    }

    public ChangeProductQueue() {
    }

    @Override
    public MoveResult apply(int playerIndex, MoveContext context) {
        // The context must implement MoveExecutor, or the cast throws ClassCastException.
        return ((MoveExecutor) context).changeProductQueue(playerIndex, cityX, cityY,
                unitTypes);
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("ChangeProduct[city=");
        b.append(cityX);
        b.append(',');
        b.append(cityY);
        b.append(",types=");
        // Arrays.toString prints "null" for a null array and "[a, b]" style text otherwise.
        b.append(Arrays.toString(unitTypes));
        b.append("]");
        return b.toString();
    }
}
