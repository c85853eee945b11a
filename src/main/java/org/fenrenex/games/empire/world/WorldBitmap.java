package org.fenrenex.games.empire.world;

import java.io.Serializable;
import java.util.BitSet;

/**
 * Derived from a matrix this is a bitmap which e.g. indicates cities with some
 * property or stuff like that.
 * 
 */
public class WorldBitmap implements Serializable {
    /**
     * One bit per sector index, set where a matrix value passes a threshold.
     */
    private static final long serialVersionUID = 3020444092703431390L;

    private final WorldInfo worldInfo;

    private final BitSet bits;

    public WorldBitmap(WorldInfo worldInfo) {
        this.worldInfo = worldInfo;
        this.bits = new BitSet(worldInfo.getSize());
    }

    public void setAt(int x, int y) {
        // Converts x and y to a sector index, the same index that get() expects.
        bits.set(worldInfo.indexOf(x, y));
    }

    public boolean get(int sector) {
        return bits.get(sector);
    }

    /**
     * Clears all bits, then sets those whose value is strictly above noValue. With noValue 0,
     * values 0 and -1 stay clear and 3 is set.
     */
    public void loadFromMatrix(WorldMatrix matrix, int noValue) {
        bits.clear();
        int size = worldInfo.getSize();
        for (int i = 0; i < size; i++) {
            if (matrix.getValue(i) > noValue) {
                bits.set(i);
            }
        }
    }
}
