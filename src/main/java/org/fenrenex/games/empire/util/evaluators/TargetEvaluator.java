/*
 * Ranks locations as military targets. Known cities score 100, or -100 when this seat owns them.
 * Other locations take their value from their island's robot state.
 */
package org.fenrenex.games.empire.util.evaluators;

import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.player.island.IslandCollection;
import org.fenrenex.games.empire.robot.RobotIslandInfo;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldMap;
import org.fenrenex.util.Scorer;

public class TargetEvaluator implements Scorer<Location> {

	private final PlayerIntel intel;

	private final WorldMap map;

	private final IslandCollection islands;

	public TargetEvaluator(PlayerIntel intel) {
		this.intel = intel;
		this.map = intel.getWorldIntel().getMap();
		this.islands = intel.getIslands();
	}

	@Override
	public int score(Location location) {
		Terrain terrain = map.getTerrain(location);
		if (terrain.isPortOrCity()) {
			CityIntel cityIntel = intel.getCityIntel(location);
			if (cityIntel != null) {
				// A port or city without intel falls through to the island check.
				return //
						cityIntel.getOwner() == intel.getMySeat() ? //
								-100 : 100;
			}
		}
		Island island = islands.getIslandAt(location);
		if (island != null) {
			RobotIslandInfo info = (RobotIslandInfo) island.getInfo();
			if (info != null) {
				// Free or unclassified islands score 5, contested ones 100 and opponent ones 50.
				if (info.getState() == RobotIslandInfo.IslandState.FREE //
						|| info.getState() == null) {
					return 5;
				} else if (info.getState() == RobotIslandInfo.IslandState.CONTESTED) {
					return 100;
				} else if (info.getState() == RobotIslandInfo.IslandState.OPPONENT) {
					return 50;
				}
			}
		}
		// Unmatched locations score 0 rather than Integer.MIN_VALUE, so none is ruled out.
		return 0;
	}
}
