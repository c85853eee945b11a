/*
 * Decides whether a unit of type id 1 belongs to a carrier, which is either one given carrier or,
 * when built without one, any carrier. Such a unit counts when it sits in a transport, or when its
 * orders are FighterToCarrierOrders or FighterCarrierPatrol naming that carrier.
 */
package org.fenrenex.games.empire.util.predicates;

import org.fenrenex.games.empire.orders.Orders;
import org.fenrenex.games.empire.robot.orders.FighterCarrierPatrol;
import org.fenrenex.games.empire.robot.orders.FighterToCarrierOrders;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.util.predicate.Predicate;

public class IsCarrierFighter implements Predicate<Unit> {

    private final Unit carrier;

    public IsCarrierFighter() {
        // A null carrier turns every carrier comparison off.
        this(null);
    }

    public IsCarrierFighter(Unit carrier) {
        this.carrier = carrier;
    }

    @Override
    public boolean test(Unit unit) {
        boolean result = true;
        if (unit.getTypeId() == 1) {
            // When a specific carrier is set, a unit in a different transport is not rejected
            // here; it falls through to the orders checks.
            if ((unit.getTransport() != null) && ((carrier == null) || (unit.getTransport() == carrier))) {
                // A carrier has that fighter in transport
                return result;
            }
            else {
                Orders orders = unit.getOrders();
                if (orders instanceof FighterToCarrierOrders) {
                    // It is heading to a carrier
                    if (carrier != null) {
                        result = ((FighterToCarrierOrders)orders).getCarrier() == carrier;
                    }
                    return result;
                }
                else if (orders instanceof FighterCarrierPatrol) {
                    // or it means to handle a carrier
                    if (carrier != null) {
                        result = ((FighterCarrierPatrol)orders).getCarrier() == carrier;
                    }
                    return result;
                }
            }
        }
        // Reached for any other type id, and for type id 1 units with neither a matching transport
        // nor either order class.
        return false;
    }
}
