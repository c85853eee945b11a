/*
 * Accepts a unit when its type id equals the number passed in as seat.
 */
package org.fenrenex.games.empire.util.predicates;

import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.util.predicate.Predicate;

public class IsOwnedBySeat implements Predicate<Unit> {
    private final int seat;

    public IsOwnedBySeat(int seat) {
        this.seat = seat;
    }

    @Override
    public boolean test(Unit unit) {
        return (unit.getTypeId() == seat);
    }
}
