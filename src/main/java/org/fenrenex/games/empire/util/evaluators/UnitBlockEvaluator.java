/*
 * Scores sectors of one terrain by their summed distance to a list of units. Only sectors closer
 * in total than the start location are accepted, and nearer sectors score higher through the
 * negated sum.
 */
package org.fenrenex.games.empire.util.evaluators;

import java.util.List;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.util.Scorer;

public class UnitBlockEvaluator implements Scorer<Location> {

	private final PlayerIntel intel;

	private final List<UnitIntel> units;

	private final Terrain terrain;

	private int threshold;

	public UnitBlockEvaluator(PlayerIntel intel, List<UnitIntel> units, Terrain terrain,
			Location location) {
		this.intel = intel;
		this.units = units;
		this.terrain = terrain;
		this.threshold = Integer.MAX_VALUE;
		// The threshold starts at MAX_VALUE so the start location is not cut off, then becomes its
		// summed distance to the units.
		threshold = score(location);
		// Flips the start's score back to its distance sum. Units at distances 3 and 5 give
		// threshold 8, so a sector summing 7 scores -7 and one summing 8 is rejected. If the start
		// is on other terrain, the threshold stays Integer.MIN_VALUE and every sector is rejected.
		if (threshold > Integer.MIN_VALUE) {
			threshold = -threshold;
		}
	}

	@Override
	public int score(Location location) {
		int value;
		if (intel.getTerrain(location) != terrain) {
			value = Integer.MIN_VALUE;
		} else {
			int distance = 0;
			for (UnitIntel unitIntel : units) {
				distance += unitIntel.getLocation().distance(location);
			}
			value = distance >= threshold ? Integer.MIN_VALUE : -distance;
		}
		return value;
	}

}
