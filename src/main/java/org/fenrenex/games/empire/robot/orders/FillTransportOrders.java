/*
 * Loads units onto a transport, one per execute. Each call takes the first listed unit that still
 * exists and can be loaded, clears its orders and has it attack the transport, which triggers the
 * loading. When no listed unit qualifies, the order completes.
 */
package org.fenrenex.games.empire.robot.orders;

import java.util.List;

import org.fenrenex.games.empire.SeatRules;
import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.event.EventFormatter;
import org.fenrenex.games.empire.orders.AbstractUnitOrders;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;

public class FillTransportOrders extends AbstractUnitOrders {

    private static final long serialVersionUID = -9153717827475394400L;

    private List<Unit> potentialCargoUnits;

    /**
     * The unit passed as cargo becomes this order's own unit, which findCargo and execute treat as
     * the transport.
     */
    public FillTransportOrders(PlayerIntel intel, Unit cargo, List<Unit> potentialCargoUnits) {
        super(intel, cargo);
        this.potentialCargoUnits = potentialCargoUnits;
    }

    public FillTransportOrders() {
    }

    @Override
    public OrderStatus execute(UnitOrders orders) {
        Unit cargo = findCargo();
        if (cargo == null)
            return OrderStatus.COMPLETED;

        // trigger loading, i.e. attack transport by cargo
        cargo.clearOrders();
        orders.attackUnit(cargo, getUnit());
        return OrderStatus.OK;
    }

    private Unit findCargo() {
        PlayerIntel intel = getIntel();
        Unit transport = getUnit();

        SeatRules rules = getIntel().getHelper();

        // List order decides priority. Units the player no longer has, or that cannot board this
        // transport, are skipped.
        for (Unit potentialCargoUnit : potentialCargoUnits) {
            if (intel.hasUnit(potentialCargoUnit) && rules.canLoad(potentialCargoUnit, transport))
                return potentialCargoUnit;
        }

        return null;
    }

    @Override
    public String toString() {
        return "fill with " + EventFormatter.formatUnits(potentialCargoUnits);
    }

}
