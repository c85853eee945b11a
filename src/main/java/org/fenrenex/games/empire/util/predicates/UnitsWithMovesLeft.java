/*
 * Accepts a unit that still has at least one move left; zero or negative moves reject it.
 */
package org.fenrenex.games.empire.util.predicates;

import java.io.Serializable;

import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.util.predicate.Predicate;

public class UnitsWithMovesLeft implements Serializable, Predicate<Unit> {
    private static final long serialVersionUID = 1031431705880077201L;

    @Override
    public boolean test(Unit unit) {
        return unit.getMovesLeft() > 0;
    }
}
