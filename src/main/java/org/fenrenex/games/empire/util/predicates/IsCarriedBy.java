/*
 * Accepts a unit whose own canCarry call returns true when given the stored unit as its argument.
 */
package org.fenrenex.games.empire.util.predicates;

import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.util.predicate.Predicate;

public class IsCarriedBy implements Predicate<Unit> {

    private final Unit carrier;

    public IsCarriedBy(Unit carrier) {
        this.carrier = carrier;
    }

    @Override
    public boolean test(Unit carried) {
        return carried.canCarry(carrier);
    }
}
