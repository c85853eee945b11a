/*
 * Scores candidate sectors for expanding onto islands; higher is better, and Integer.MIN_VALUE
 * means not a candidate. A sector must be either a city or port not held by this seat, or land
 * free of own units and unit intel. It must also have at least two sea neighbours. The island's
 * robot state then sets the score, with ports and cities scored above plain land.
 */
package org.fenrenex.games.empire.util.evaluators;

import java.util.Collection;
import java.util.List;

import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.player.island.IslandCollection;
import org.fenrenex.games.empire.robot.RobotIslandInfo;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.util.predicates.IsOwnedBy;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldMap;
import org.fenrenex.util.Scorer;

public class ExpansionEvaluator implements Scorer<Location> {

	private final PlayerIntel intel;

	private final WorldMap map;

	private final boolean aggressive;

	private final IslandCollection islands;

	public ExpansionEvaluator(PlayerIntel intel, boolean aggressive) {
		this.intel = intel;
		this.map = intel.getWorldIntel().getMap();
		this.aggressive = aggressive;
		this.islands = intel.getIslands();
	}

	@Override
	public int score(Location location) {
		Terrain terrain = map.getTerrain(location);
		if (terrain.isPortOrCity()) {
			CityIntel cityIntel = intel.getCityIntel(location);
			if (cityIntel != null) {
				if (cityIntel.getOwner() == intel.getMySeat()) {
					return Integer.MIN_VALUE;
				}
			}
		} else if (terrain == Terrain.LAND) {
			Collection<Unit> unitsAt = intel.getOwnUnitsAt(location);
			if (!unitsAt.isEmpty()) {
				return Integer.MIN_VALUE;
			}
			List<UnitIntel> unitIntels = intel.getUnitIntels(location);
			if (!unitIntels.isEmpty()) {
				return Integer.MIN_VALUE;
			}
		} else {
			return Integer.MIN_VALUE;
		}
		if (map.countNeighbors(location.getX(), location.getY(), Terrain.SEA) <= 1) {
			return Integer.MIN_VALUE;
		}
		Island island = islands.getIslandAt(location);
		if (island != null) {
			RobotIslandInfo info = (RobotIslandInfo) island.getInfo();
			if (info != null) {
				if (info.getState() == RobotIslandInfo.IslandState.FREE //
						|| info.getState() == null) {
					return terrain.isPortOrCity() ? 30 : 3;
				} else if ((info.getState() == RobotIslandInfo.IslandState.EXPANSION)) {
					Collection<Location> myCities = info.selectCities(intel.getWorldIntel(), //
							new IsOwnedBy(intel.getMySeat()));
					// An expansion island still counts while this seat holds no city there and
					// intel reports at most one unit on it.
					if (myCities.isEmpty() && intel.getUnitsOnIsland(island).size() <= 1) {
						return terrain.isPortOrCity() ? 30 : 3;
					}
				} else if (aggressive) {
					if (info.getState() == RobotIslandInfo.IslandState.CONTESTED) {
						// On a contested island, a port or city without intel or owned by another
						// seat scores 30. Otherwise more than 15 units on the island rules the
						// sector out; below that it scores 20 for a port or city and 2 for land.
						return terrain.isPortOrCity() //
								&& (intel.getCityIntel(location) == null //
										|| intel.getCityIntel(location).getOwner() != intel.getMySeat()) ? //
										30 : //
										intel.getUnitsOnIsland(island).size() > 15 ?
												Integer.MIN_VALUE
												: //
												terrain.isPortOrCity() ? 20 : 2;
					} else if (info.getState() == RobotIslandInfo.IslandState.OPPONENT) {
						return terrain.isPortOrCity() ? 10 : 1;
					}
				}
			}
		}
		// Other states, contested or opponent islands in non-aggressive mode, and sectors off any
		// island all end here.
		return Integer.MIN_VALUE;
	}
}
