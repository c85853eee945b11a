/*
 * Accepts a unit exactly when its unit type reports isTakeCity, and holds no state of its own.
 */
package org.fenrenex.games.empire.util.predicates;

import java.io.Serializable;

import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.util.predicate.Predicate;

public class CanCaptureCity implements Serializable, Predicate<Unit> {
    private static final long serialVersionUID = 4353289240656396888L;

    @Override
    public boolean test(Unit unit) {
        return unit.getUnitType().isTakeCity();
    }
}
