/*
 * Each turn, moves a ship to a free sea sector at distance 2 from the unit it guards. The
 * candidate sectors are recomputed from the guarded unit's current location on every execute. One
 * of them is picked by a formula based on the round and the ship's id, so the chosen sector
 * changes from round to round. The order completes when the guarded unit is gone and fails when no
 * candidate or no path exists.
 */
package org.fenrenex.games.empire.robot.orders;

import java.util.List;

import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.orders.AbstractUnitOrders;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.util.Logger;
import org.fenrenex.games.empire.util.predicates.IsSectorOccupied;
import org.fenrenex.games.empire.util.predicates.IsTerrain;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.util.predicate.And;
import org.fenrenex.util.predicate.Not;
import org.fenrenex.util.predicate.Predicate;

/**
 * This order keeps a ship on free sea at distance 2 around the guarded unit.
 */
public class GuardShipOrders extends AbstractUnitOrders {

    private static final long serialVersionUID = 7147782826895556221L;

    private Unit guarded;

    private Predicate<Location> condition;

    public GuardShipOrders(PlayerIntel intel, Unit unit, Unit guarded) {
        super(intel, unit);
        this.guarded = guarded;

        // Built once here. A candidate must be SEA and not occupied.
        condition = new And<Location>(new IsTerrain(intel, Terrain.SEA), new Not<Location>(new IsSectorOccupied(intel)));
    }

    public GuardShipOrders() {
    }

    @Override
    public OrderStatus execute(UnitOrders orders) {
        // Losing the guarded unit finishes the order instead of failing it.
        if (!intel.hasUnit(guarded))
            return OrderStatus.COMPLETED;

        Logger logger = getLogger();
        if (unit.getMovesLeft() == 0) {
            logger.info("no moves left to guard");
            return OrderStatus.DONE;
        }

        // find free sea locations around the guarded unit
        List<Location> range = OrderPathHelper.findLocationsInRing(intel, guarded.getLocation(), condition, 2, 2);
        if (range.isEmpty()) {
            logger.info("no free locations at dist 2 around %s", guarded.getLocation());
            return OrderStatus.FAILED;
        }

        Location location = unit.getLocation();
        // For example, round 3 and unit id 5 give 3*17*5 = 255; with 6 candidates the index is 255
        // % 6 = 3. Math.abs keeps the index from going negative when the product is negative.
        int ix = Math.abs(intel.getCurrentRound() * 17 * unit.getId()) % range.size();
        Location target = range.get(ix);
        // A ship already on the chosen sector stays there.
        if (location.equals(target))
            return OrderStatus.DONE;

        PlannedPath path = OrderPathHelper.planSectorPathForUnit(getIntel(), unit, target, false, true);
        if (path == null) {
            logger.info("Guard could not find a path from %s to %s", unit.getLocation(), target);
            return OrderStatus.FAILED;
        }

        Path directions = path.toPath(unit.getMovesLeft());

        logger.info("u(%d) guards u(%d) at %s by moving from %s to %s via %s", unit.getId(), guarded.getId(), guarded.getLocation(),
                unit.getLocation(), target, directions);
        orders.followPath(unit, directions);

        return OrderStatus.OK;
    }

    @Override
    public String toString() {
        return String.format("Guard u(%d)", guarded.getId());
    }

}
