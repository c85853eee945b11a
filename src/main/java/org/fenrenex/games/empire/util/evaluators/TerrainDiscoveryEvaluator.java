package org.fenrenex.games.empire.util.evaluators;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldMap;
import org.fenrenex.util.Scorer;

/**
 * Scores candidate locations for scouting based on how much unknown terrain
 * surrounds them.
 * 
 * The score is eight times the number of unknown sectors counted around the
 * location, minus ten times its distance from the origin. A single sea sector
 * adds one point; otherwise every sea sector subtracts one. The origin itself
 * and locations without unknown sectors are not candidates.
 */
public class TerrainDiscoveryEvaluator implements Scorer<Location> {

	private static final Terrain[] terrains = Terrain.values();

	private final WorldMap map;

	private final Location origin;

	private final int[] counts;

	private int bestScore;

	public TerrainDiscoveryEvaluator(WorldMap map, Location origin) {
		this.map = map;
		this.origin = origin;
		// One counter per terrain value, indexed by ordinal and refilled on every evaluation, so
		// calls must not overlap.
		this.counts = new int[terrains.length];
		this.bestScore = Integer.MIN_VALUE;
	}

	@Override
	public int score(Location location) {
		int value = Integer.MIN_VALUE;
		int distance = origin.distance(location);
		int baseScore = -10 * distance;
		// A zero distance means the origin itself, which is never a candidate.
		if (baseScore != 0) {
			map.countTerrainTypes(location.getX(), location.getY(), counts);
			int unknown = counts[Terrain.UNKNOWN.ordinal()];
			if (unknown != 0) {
				// E.g. 4 unknown sectors at distance 2 with 3 sea sectors gives 32 - 20 - 3 = 9.
				value = 8 * unknown;
				value += baseScore;
				int sea = counts[Terrain.SEA.ordinal()];
				if (sea == 1) {
					value++;
				} else {
					value -= sea;
				}
				bestScore = Math.max(bestScore, value);
			}
		}
		return value;
	}
}
