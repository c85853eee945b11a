/*
 * Flies a fighter to a given carrier and lands it there. It completes as soon as the fighter is
 * aboard or a landing attack has been ordered. Otherwise it plans a route over city waypoints
 * toward the carrier and flies along the sector path to the next waypoint. That leg is planned
 * differently when the next waypoint is the carrier itself.
 */
package org.fenrenex.games.empire.robot.orders;

import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.orders.AbstractUnitOrders;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;

public class FighterToCarrierOrders extends AbstractUnitOrders {

    private static final long serialVersionUID = 598737440535016124L;

    private Unit carrier;

    public FighterToCarrierOrders(PlayerIntel intel, Unit unit, Unit carrier) {
        super(intel, unit);
        this.carrier = carrier;
    }

    public FighterToCarrierOrders() {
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
        Location location = unit.getLocation();
        Location target = carrier.getLocation();

        // These two checks come before the moves-left test, so an adjacent fighter is told to land
        // even when it has no moves left.
        if (unit.getTransport() == carrier) {
            return OrderStatus.COMPLETED;
        } else if (location.distance(target) <= 1) {
            // attack it to land
            orders.attackUnit(unit, carrier);

            return OrderStatus.COMPLETED;
        }

        if (this.unit.getMovesLeft() == 0) {
            return OrderStatus.DONE;
        }

        // The city path gives waypoints from the fighter to the carrier; a null plan fails the
        // order.
        PlannedPath cityPath = OrderPathHelper.planCityPath(intel, this.unit, target);
        if (cityPath == null)
            return OrderStatus.FAILED;

        // Index 0 is the fighter's own position, so index 1 is the next waypoint.
        Location secondCity = cityPath.getLocations().get(1);
        PlannedPath pathAboveSea;
        if (secondCity.equals(carrier.getLocation())) {
            // but we go into landing mode if we are inside the final waypoint to allow
            // for several planes in a row
            pathAboveSea = OrderPathHelper.planSectorPathForUnit(intel, unit, secondCity, true, true);
        } else {
            // otherwise, check how far we can go above the sea
            pathAboveSea = OrderPathHelper.planSectorPathForUnit(intel, unit, secondCity, false, true);
        }

        if (pathAboveSea == null)
            return OrderStatus.FAILED;

        Path directions = pathAboveSea.toPath(this.unit.getMovesLeft());
        orders.followPath(this.unit, directions);

        return OrderStatus.OK;
    }

    @Override
    public String toString() {
        return "to carrier";
    }

}
