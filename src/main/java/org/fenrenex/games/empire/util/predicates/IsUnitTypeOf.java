package org.fenrenex.games.empire.util.predicates;

import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.util.predicate.Predicate;

/**
 * Checks for a unit type (unit intel to be exact) the unit we perform the
 * predicate for has the type parameter listed as a target.
 * 
 */
public class IsUnitTypeOf implements Predicate<UnitIntel> {

    private final UnitType unitType;

    public IsUnitTypeOf(UnitType unitType) {
        this.unitType = unitType;
    }

    /**
     * True when the tested unit's type can attack the stored type, not the reverse.
     */
    @Override
    public boolean test(UnitIntel unit) {
        // Filter a unit type for one its canAttack targets, not for the opposite
        return unit.getUnitType().canAttack(unitType);
    }
}
