package org.fenrenex.games.empire.util.predicates;

import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.util.predicate.Predicate;

/**
 * Predicate to check if a unit can be carried by an carrier.
 * 
 */
public class CanCarryUnit implements Predicate<Unit> {

    /**
     * Matches units that the fixed carrier reports it can carry.
     */
    private final Unit carrier;

    public CanCarryUnit(Unit carrier) {
        this.carrier = carrier;
    }

    @Override
    public boolean test(Unit carried) {
        return carrier.canCarry(carried);
    }
}
