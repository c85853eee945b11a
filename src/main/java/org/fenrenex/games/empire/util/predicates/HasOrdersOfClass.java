/*
 * Accepts units whose current orders belong to one exact orders class, optionally only units with
 * a given type id.
 */
package org.fenrenex.games.empire.util.predicates;

import org.fenrenex.games.empire.orders.Orders;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.util.predicate.Predicate;

public class HasOrdersOfClass implements Predicate<Unit> {

    private final int seat;
    
    private final Class<? extends Orders> ordersClass;

    public HasOrdersOfClass(Class<? extends Orders> ordersClass) {
        // A type id of -1 lets every unit pass the first check.
        this(ordersClass, -1);
    }

    public HasOrdersOfClass(Class<? extends Orders> ordersClass, int seat) {
        this.seat = seat;
        this.ordersClass = ordersClass;
    }

    @Override
    public boolean test(Unit unit) {
        boolean result = false;
        if ((seat == -1) || (unit.getTypeId() == seat)) {
            Orders orders = unit.getOrders();
            // The class is compared with ==, so a subclass of ordersClass does not match, and
            // units with null orders never match.
            if ((orders != null) && (orders.getClass() == ordersClass)) {
                result = true;
            }
        }

        return result;
    }
}
