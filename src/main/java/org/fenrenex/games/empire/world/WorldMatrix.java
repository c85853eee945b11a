package org.fenrenex.games.empire.world;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import org.fenrenex.games.empire.geometry.Location;

/**
 * A matrix covering the whole map, with an integer value for each sector.
 * <p>
 * The value is represented as a short.
 */
public class WorldMatrix implements Serializable {

	private static final long serialVersionUID = 1243682365341924102L;

	private WorldInfo worldInfo;

	/**
	 * Each value must lie in -32768..32767.
	 */
	private short[] values;

	public WorldMatrix(WorldInfo worldInfo) {
		this.worldInfo = worldInfo;
		values = new short[worldInfo.getSize()];
	}

	public WorldMatrix() {
	}

	public void fill(int value) {
		if (value > Short.MAX_VALUE || value < Short.MIN_VALUE) {
			throw new RuntimeException("value out of range: " + value);
		}
		Arrays.fill(values, (short) value);
	}

	public int getValue(Location location) {
		return values[location.getSectorIndex()];
	}

	public int getValue(int x, int y) {
		return values[worldInfo.indexOf(x, y)];
	}

	public int getValue(int sectorIndex) {
		return values[sectorIndex];
	}

	public void setValue(Location location, int value) {
		if (value > Short.MAX_VALUE || value < Short.MIN_VALUE) {
			throw new RuntimeException("value out of range: " + value);
		}
		values[location.getSectorIndex()] = (short) value;
	}

	public BitSet addCrossing(int toAdd, int crossing) {
		int sectorCount = worldInfo.getSize();
		BitSet crossed = new BitSet(sectorCount);
		for (int i = 0; i < sectorCount; i++) {
			short value = values[i];
			// There is no range check here. The short cast wraps, so 32767 + 1 is stored as
			// -32768. Only upward crossings (below, then at or above) are recorded.
			int newValue = value + toAdd;
			if (value < crossing && newValue >= crossing) {
				crossed.set(i);
			}
			values[i] = (short) newValue;
		}
		return crossed;
	}

	/**
	 * Spreads value to an area. Returns all locations where the value crossed
	 * the threshold value.
	 * 
	 * @param location
	 *            Source sector
	 * @param range
	 *            Radius of spread
	 * @param toAdd
	 *            Value to add or subtract
	 * @param threshold
	 *            Threshold value to detect crossing
	 * @return A list of sectors crossing the threshold value.
	 */
	public List<Location> spreadValue(Location location, int range, int toAdd,
			int threshold) {
		List<Location> crossed;
		// Range 0 changes nothing, not even the source sector.
		if (range == 0) {
			crossed = Collections.emptyList();
		} else {
			crossed = new ArrayList<Location>();
			int limit = range + 1;
			int x = location.getX();
			int y = location.getY();
			int w = worldInfo.getWidth();
			int h = worldInfo.getHeight();
			for (int dy = -range; dy <= range; dy++) {
				int yy = (y + dy + h) % h;
				for (int dx = -range; dx <= range; dx++) {
					if (Math.abs(dx) + Math.abs(dy) <= limit) {
						int xx = (x + dx + w) % w;
						int sectorIndex = worldInfo.indexOf(xx, yy);
						short value = values[sectorIndex];
						int newValue = value + toAdd;
						// Sectors updated earlier in this call keep their new values when this
						// throws.
						if (newValue > Short.MAX_VALUE
								|| newValue < Short.MIN_VALUE) {
							throw new RuntimeException(
									"value range exceeded: " + newValue);
						}
						values[sectorIndex] = (short) newValue;
						// A positive toAdd records sectors that rise to the threshold; otherwise
						// it records sectors that drop to it. With toAdd 0 nothing is recorded.
						if (toAdd > 0) {
							if (value < threshold && newValue >= threshold) {
								Location crossedLocation = new Location(
										worldInfo, xx, yy);
								// If 2 * range + 1 exceeds the width or height, offsets wrap onto
								// the same sector, which is then updated more than once and may be
								// listed twice.
								crossed.add(crossedLocation);
							}
						} else {
							if (value > threshold && newValue <= threshold) {
								Location crossedLocation = new Location(
										worldInfo, xx, yy);
								crossed.add(crossedLocation);
							}
						}
					}
				}
			}
		}
		return crossed;
	}
}
