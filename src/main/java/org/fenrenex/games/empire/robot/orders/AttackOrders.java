/*
 * Chases one enemy unit, identified by its id, until the unit is attacked or lost from view. Each
 * call looks the target up again in the player's intel. When the target is adjacent the remaining
 * moves go to an attack, and otherwise the order plans a path toward the target's last known
 * location. FAILED means the target is no longer known or no path exists.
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
import org.fenrenex.games.empire.unit.UnitIntel;

public class AttackOrders extends AbstractUnitOrders {

    private static final long serialVersionUID = -5106844986271063751L;

    /**
     * Resolved against intel on every execute, because the target's location changes between
     * turns.
     */
    private final int targetId;

    public AttackOrders(PlayerIntel intel, Unit unit, int targetId) {
        super(intel, unit);
        this.targetId = targetId;
    }

    @Override
    public OrderStatus execute(UnitOrders orders) {
        if (unit.getMovesLeft() == 0)
            return OrderStatus.DONE;

        // check if target is visible
        UnitIntel intel = this.intel.getUnitIntel(targetId);
        // A null lookup means the target is no longer visible, so the order gives up.
        if (intel == null) {
            return OrderStatus.FAILED;
        }

        Location location = unit.getLocation();
        Location target = intel.getLocation();

        if (location.distance(target) == 1) {
            // Unlike ArmySurveyOrders, an adjacent target with no attacks left ends the turn with
            // DONE, not PAUSED.
            if (unit.getAttacksLeft() > 0) {
                orders.setRemainingMoves(unit, intel.getId());

                return OrderStatus.OK;
            } else {
                return OrderStatus.DONE;
            }
        } else {
            // Planning uses the unit type and moves left rather than the unit itself, with the
            // same flag values that moveToCity uses for cities.
            PlannedPath path = OrderPathHelper.planSectorPath(this.intel, unit.getUnitType(), location, target, true,
                    unit.getMovesLeft(), true);
            if (path == null)
                return OrderStatus.FAILED;

            Path directions = path.toPath(unit.getMovesLeft());
            orders.followPath(unit, directions);

            return OrderStatus.OK;
        }
    }

}
