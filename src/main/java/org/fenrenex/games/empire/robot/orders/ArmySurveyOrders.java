/*
 * Drives an army through one turn of surveying its island. It first fights any land or air unit
 * reported in its own sector, then heads for the nearest unowned city, then the nearest opponent
 * city, and finally moves toward the best terrain to discover on the same island. moveToCity
 * serves both city steps and reports whether it issued an order, so the next fallback is tried
 * only when it did not. The order ends once its island is OWNED and holds no unowned cities, and
 * it does nothing while the army is on a transport.
 */
package org.fenrenex.games.empire.robot.orders;

import java.util.List;

import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.event.EventFormatter;
import org.fenrenex.games.empire.geometry.Locatable;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.orders.AbstractUnitOrders;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.robot.RobotIslandInfo;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.util.Logger;
import org.fenrenex.games.empire.util.evaluators.TerrainDiscoveryEvaluator;
import org.fenrenex.games.empire.world.WorldMap;
import org.fenrenex.util.predicate.Success;

public class ArmySurveyOrders extends AbstractUnitOrders {

    private static final long serialVersionUID = 186840793775904629L;

    public ArmySurveyOrders(PlayerIntel intel, Unit unit) {
        super(intel, unit);
    }

    public ArmySurveyOrders() {
    }

    @Override
    public OrderStatus execute(UnitOrders orders) {

        // With no moves left the turn ends here, so none of the later steps can issue an order.
        if (unit.getMovesLeft() == 0)
            return OrderStatus.DONE;

        if (unit.getTransport() == null) {
            // if there is a unit here to fight, attack it
            for (UnitIntel intel : this.intel.getUnitIntelsAt((Locatable) this.unit)) {
                // Only land-only or air units count as something to fight; units of other types
                // are skipped and the loop goes on.
                if (intel.getUnitType().isLandOnly() || intel.getUnitType().isAir()) {
                    if (unit.getAttacksLeft() > 0) {
                        // The first matching unit gets the army's remaining moves and the method
                        // returns at once, so at most one unit is engaged per call.
                        orders.setRemainingMoves(unit, intel.getId());

                        return OrderStatus.OK;
                    } else {
                        // PAUSED rather than moving on, so the army does not leave a sector that
                        // still holds an enemy it could not attack this turn.
                        return OrderStatus.PAUSED;
                    }
                }
            }
        } else {
            // a unit on a transport does not survey
            return OrderStatus.DONE;
        }

        Location location = unit.getLocation();
        WorldMap map = intel.getWorldIntel().getMap();

        Island island = intel.getIslands().getIslandAt(location);
        RobotIslandInfo info = (RobotIslandInfo) island.getInfo();
        // Ownership alone does not finish the order; it completes only when the island is OWNED
        // and the unowned-city list is also empty.
        if (info.getState() == RobotIslandInfo.IslandState.OWNED) {
            // check whether there are still unowned cities on the island
            if (info.getUnownedCities(intel).isEmpty())
                return OrderStatus.COMPLETED;
        }

        // Unowned cities take priority over opponent cities, and each call returns true only when
        // it actually gave the army an order.
        if (moveToCity(orders, info.getUnownedCities(intel)))
            return OrderStatus.OK;

        if (moveToCity(orders, info.getOpponentCities(intel)))
            return OrderStatus.OK;

        // is there a suitable location to survey, on the same island?
        TerrainDiscoveryEvaluator evaluator = new TerrainDiscoveryEvaluator(map, location);
        if (island == null) {
            System.err.println("map: " + map);
            System.err.println("terrain: " + map.getTerrain(location));

            throw new RuntimeException("no island at: " + location);
        }

        // A null target means the island offers nothing worth discovering, which ends the turn
        // with DONE.
        Location target = OrderPathHelper.findBestOnIsland(island, evaluator);
        if (target == null)
            return OrderStatus.DONE;

        // Unlike moveToCity, this passes false as the first flag for a survey target.
        PlannedPath path = OrderPathHelper.planSectorPathForUnit(intel, unit, target, false, true);
        if (path == null)
            return OrderStatus.PAUSED;

        // The plan becomes directions bounded by the moves left this turn.
        Path directions = path.toPath(unit.getMovesLeft());
        orders.followPath(unit, directions);
        return OrderStatus.OK;
    }

    /**
     * Returns false for an empty list, for an adjacent city when no attacks remain, or when no
     * path can be planned; each false lets execute fall through to its next choice.
     */
    private boolean moveToCity(UnitOrders orders, List<CityIntel> cities) {
        if (cities.isEmpty()) {
            return false;
        }

        Logger logger = getLogger();
        Location location = unit.getLocation();
        // Success.instance accepts every candidate, so this is simply the nearest city in the
        // list, which the empty check above guarantees is not empty.
        CityIntel city = OrderPathHelper.findNearest(cities, location, Success.instance);
        Location target = city.getLocation();
        // At distance 1 the army moves straight into the city's sector to attack it; at distance
        // 3, for example, it plans a path toward it instead.
        if (target.distance(location) == 1) {
            if (unit.getAttacksLeft() > 0) {
                orders.moveTo(unit, target);
                logger.debug("attacking city %s", EventFormatter.formatCity(city));

                return true;
            } else {
                return false;
            }
        } else {
            PlannedPath path = OrderPathHelper.planSectorPathForUnit(intel, unit, target, true, true);
            if (path == null)
                return false;

            Path directions = path.toPath(unit.getMovesLeft());
            logger.debug("moving to city %s", EventFormatter.formatCity(city));
            orders.followPath(unit, directions);
            return true;
        }
    }

    @Override
    public String toString() {
        return "survey";
    }

}
