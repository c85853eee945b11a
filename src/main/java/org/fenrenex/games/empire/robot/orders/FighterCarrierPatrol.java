/*
 * Sends a fighter out from its carrier to a random patrol point and brings it back to land again.
 * The target field holds the outbound state: while it is set the fighter flies toward it, and once
 * it is null the fighter flies back and lands by attacking the carrier. onUnitMoved clears target
 * when the fighter comes within one sector of it, and onUnitLoaded picks a fresh point, so the
 * order cycles without being rebuilt. While the fighter is still aboard, only the first step of
 * the planned path is ordered.
 */
package org.fenrenex.games.empire.robot.orders;

import java.util.List;

import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.orders.AbstractUnitOrders;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.util.evaluators.TargetEvaluator;
import org.fenrenex.util.RandomGenerator;

public class FighterCarrierPatrol extends AbstractUnitOrders {

    private static final long serialVersionUID = 598737440535016124L;

    /**
     * If the player no longer has this unit, execute fails.
     */
    private Unit carrier;

    /**
     * A null target means the fighter is on the return leg.
     */
    private Location target;

    public FighterCarrierPatrol(PlayerIntel intel, Unit unit, Unit carrier) {
        super(intel, unit);
        this.carrier = carrier;
        // A patrol point is chosen only when the fighter already sits on this carrier; otherwise
        // the order starts by flying back to it.
        if (unit.getTransport() == carrier)
            target = findPatrolPoint();
        else
            target = null;
    }

    public FighterCarrierPatrol() {
    }

    public Unit getCarrier() {
        return carrier;
    }

    @Override
    public OrderStatus execute(UnitOrders orders) {
        PlayerIntel intel = getIntel();
        if (!intel.hasUnit(carrier)) {
            return OrderStatus.FAILED;
        }

        Unit unit = getUnit();
        if (unit.getMovesLeft() == 0)
            return OrderStatus.DONE;

        Location location;
        if (target == null) {
            // no patrol target, return to the carrier
            Location start = unit.getLocation();
            // At distance 0 or 1 the fighter attacks the carrier, which is how it lands.
            if (start.distance(carrier.getLocation()) <= 1) {
                // attack it to land
                orders.attackUnit(unit, carrier);

                return OrderStatus.OK;
            } else {
                // fly towards the carrier
                location = carrier.getLocation();
            }
        } else {
            location = target;
        }

        assert !unit.getLocation().equals(location);

        PlannedPath path = OrderPathHelper.planSectorPathForUnit(intel, unit, location, true, true);
        if (path == null)
            return OrderStatus.FAILED;

        // Aboard a transport, the fighter takes only the first step of the path: index 0 of the
        // locations is its own sector and index 1 is the next one. A path with no second location
        // fails.
        if (unit.getTransport() != null) {
            Location start = unit.getLocation();
            List<Location> locations = path.getLocations();
            if (locations.size() > 1) {
                orders.moveInDirection(unit, start.directionTo(locations.get(1)));
                return OrderStatus.OK;
            } else {
                return OrderStatus.FAILED;
            }
        } else {
            Path directions = path.toPath(unit.getMovesLeft());
            orders.followPath(unit, directions);

            return OrderStatus.OK;
        }

    }

    /**
     * The reach is half of the fighter's fuel left after one carrier move, minus a margin of 2,
     * using integer division. For example, fuel 20 and carrier movement 2 give 18 steps and a
     * distance of 7.
     */
    public Location findPatrolPoint() {
        PlayerIntel intel = getIntel();

        // determine how far we can go at most
        int carrierSteps = getUnit().getUnitType().getFuel() - carrier.getUnitType().getMovement();
        int distance = carrierSteps / 2 - 2;

        // find a point
        RandomGenerator random = intel.getRandom();
        TargetEvaluator predicate = new TargetEvaluator(intel);
        // The point is searched around the carrier's current location, using the player's random
        // generator and a TargetEvaluator.
        return OrderPathHelper.bestRandomNeighbor(carrier.getLocation(), distance, random, predicate, 4);
    }

    @Override
    public void onUnitMoved(int unitId, Direction direction, int steps) {
        // Coming within one sector of the target switches the fighter to the return leg on the
        // next execute.
        if (unitId == unit.getId() && target != null) {
            // stop if we reached the target
            if (unit.getLocation().distance(target) <= 1)
                target = null;
        }

    }

    @Override
    public void onUnitLoaded(int unitId, int transportId) {
        // Landing on a carrier starts a new outbound leg.
        if (unitId == unit.getId()) {
            target = findPatrolPoint();
        }
    }

    @Override
    public String toString() {
        return "carrier patrol";
    }

}
