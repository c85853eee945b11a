/*
 * Scores fighter scouting targets by the number of occupied neighbouring sectors, skipping sectors
 * with own units and adding 5 at sea; two occupied neighbours at sea give 7.
 */
package org.fenrenex.games.empire.util.evaluators;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.util.predicates.IsSectorOccupied;
import org.fenrenex.games.empire.world.Terrain;

public class FighterScoutSectorEvaluator extends CountNeighboursEvaluator {

	private static final long serialVersionUID = 2216885553481965159L;

	private final PlayerIntel intel;

	public FighterScoutSectorEvaluator(PlayerIntel intel) {
		// The centre sector is excluded, so the inherited count ranges from 0 to 8.
		super(new IsSectorOccupied(intel), false /*includeSelf*/);
		this.intel = intel;
	}

	@Override
	public int score(Location location) {
		int value;
		if (!intel.getOwnUnitsAt(location).isEmpty()) {
			value = Integer.MIN_VALUE;
		} else {
			value = super.score(location);
			if (intel.getTerrain(location) == Terrain.SEA) {
				value += 5;
			}
		}
		return value;
	}
}
