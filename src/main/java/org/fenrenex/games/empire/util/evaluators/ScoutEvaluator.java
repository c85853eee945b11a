/*
 * Scores where a scout should head near a target. Only unknown or sea sectors with no own units
 * and no unit intel qualify. Unknown ground, unexplored surroundings and closeness to the target
 * raise the score.
 */
package org.fenrenex.games.empire.util.evaluators;

import java.util.Collection;
import java.util.List;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.util.Scorer;

public class ScoutEvaluator implements Scorer<Location> {

	private final PlayerIntel intel;

	private final Location target;

	public ScoutEvaluator(PlayerIntel intel, Location target) {
		this.intel = intel;
		this.target = target;
	}

	@Override
	public int score(Location location) {
		// The target itself is never chosen.
		if (location.equals(target)) {
			return Integer.MIN_VALUE;
		}
		List<UnitIntel> unitIntels = intel.getUnitIntels(location);
		if (!unitIntels.isEmpty()) {
			return Integer.MIN_VALUE;
		}
		Collection<Unit> ownUnitsAt = intel.getOwnUnitsAt(location);
		if (!ownUnitsAt.isEmpty()) {
			return Integer.MIN_VALUE;
		}
		int value = 0;
		Terrain terrain = intel.getTerrain(location);
		if (terrain == Terrain.UNKNOWN) {
			value = 20;
		} else if (terrain == Terrain.SEA) {
			// sea is allowed, without a bonus
		} else {
			return Integer.MIN_VALUE;
		}

		// Adds the unknown sectors within radius 3 and subtracts twice the target distance; an
		// unknown sector with 10 unknown nearby at distance 4 scores 20 + 10 - 8 = 22.
		int unknownNear = intel.getWorldMap().countInRadius(//
				location.getX(), location.getY(), 3, Terrain.UNKNOWN);
		value += unknownNear;
		value -= 2 * location.distance(target);
		return value;
	}

}
