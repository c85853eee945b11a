/*
 * Scores a unit's moves toward a target using a player's view of the map. The goal is the target
 * itself, or any square adjacent to it when adjacent is set. cost forbids steps past maxMoves,
 * squares with unit intel within exposureLimit steps, and port or city squares without a city in
 * the player's view. It also forbids terrain the unit type prices above 100000. Allowed steps cost
 * ten times the movement cost, plus one for a diagonal.
 */
package org.fenrenex.games.empire.geometry.planning;

import org.fenrenex.games.empire.EmpireConfiguration;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntelView;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.Terrain;

public class UnitPathCost implements PathCost {

	private final EmpireConfiguration configuration;

	private final Location target;

	private final UnitType unitType;

	private final boolean adjacent;

	private final int maxMoves;

	private final PlayerIntelView player;

	private final int exposureLimit;

	private final boolean ignoreUnknown;

	public UnitPathCost(PlayerIntelView player, UnitType unitType, Location target, boolean adjacent,
			int exposureLimit, int maxMoves, boolean ignoreUnknown) {
		this.player = player;
		this.configuration = player.getConfig();
		this.unitType = unitType;
		this.target = target;
		this.adjacent = adjacent;
		this.maxMoves = maxMoves;
		this.exposureLimit = exposureLimit;
		this.ignoreUnknown = ignoreUnknown;
	}

	@Override
	public boolean isGoal(Location location) {
		return adjacent ? location.isAdjacent(target) : location.equals(target);

	}

	public Location getTarget() {
		return target;
	}

	@Override
	public int cost(Location current, Location next, int steps, int accumulatedCost) {
		if (steps > maxMoves)
			return Integer.MAX_VALUE;

		Terrain targetTerrain = player.getTerrain(next);
		// These occupancy checks apply only to the first exposureLimit steps; later steps skip
		// them.
		if (steps <= exposureLimit) {
			if (!player.getUnitIntels(next).isEmpty())
				return Integer.MAX_VALUE;
			// Inaccessible terrain is refused only when the player has units on it.
			if (!configuration.isAccessible(targetTerrain)) {
				if (!player.getUnitsAt(next).isEmpty()) {
					return Integer.MAX_VALUE;
				}
			}
		}
		if (targetTerrain.isPortOrCity() && player.getCity(next) == null)
			return Integer.MAX_VALUE;

		int movementCost;
		// Unknown terrain under ignoreUnknown, or no unit type, prices at 1, so a straight step
		// costs 10. Otherwise a movement cost of 3 on a diagonal gives 3 * 10 + 1 = 31.
		if ((ignoreUnknown && targetTerrain == Terrain.UNKNOWN) || (unitType == null)) {
			movementCost = 1;
		} else {
			movementCost = unitType.movementCost(targetTerrain);
			if (movementCost > 100000)
				return Integer.MAX_VALUE;
		}
		// diagonal steps cost one extra
		return movementCost * 10 + (((current.getX() != next.getX()) && (current.getY() != next.getY())) ? 1
				: 0);
	}

	@Override
	public int estimate(Location current, int steps, int totalCosts) {
		// Counts moves rather than tenths: distance 4 after 3 steps gives 7, or 6 when adjacent,
		// since the goal is one square short; with maxMoves 6 it returns MAX_VALUE, which the
		// planners treat as a prune.
		int result = current.distance(target) + steps;
		if (result > maxMoves)
			result = Integer.MAX_VALUE;
		else if (adjacent)
			result--;
		return result;
	}

	@Override
	public int hashCode() {
		// The player and configuration take no part here or in equals, so costs differing only in
		// player hash and compare equal, for example as path cache keys.
		final int prime = 31;
		int result = 1;
		result = prime * result + (adjacent ? 1231 : 1237);
		result = prime * result + (ignoreUnknown ? 1231 : 1237);
		result = prime * result + exposureLimit;
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		result = prime * result + maxMoves;
		result = prime * result + ((unitType == null) ? 0 : unitType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UnitPathCost other = (UnitPathCost) obj;
		if (adjacent != other.adjacent)
			return false;
		if (ignoreUnknown != other.ignoreUnknown)
			return false;
		if (exposureLimit != other.exposureLimit)
			return false;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		if (maxMoves != other.maxMoves)
			return false;
		if (unitType == null) {
			if (other.unitType != null)
				return false;
		} else if (!unitType.equals(other.unitType))
			return false;
		return true;
	}

}
