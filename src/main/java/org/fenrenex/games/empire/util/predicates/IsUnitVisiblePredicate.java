/*
 * Decides whether an observer seat sees a unit it does not own. Submerged unit types are looked up
 * in the sonar matrix and all others in the visibility matrix, at the unit's location.
 */
package org.fenrenex.games.empire.util.predicates;

import java.io.Serializable;

import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.world.WorldMatrix;
import org.fenrenex.util.predicate.Predicate;

public class IsUnitVisiblePredicate implements Serializable, Predicate<Unit> {
    private static final long serialVersionUID = 8811928690178181213L;

    private final int observer;

    private final WorldMatrix visibilityMatrix;

    private final WorldMatrix sonarMatrix;

    public IsUnitVisiblePredicate(int observer, WorldMatrix visibilityMatrix, WorldMatrix sonarMatrix) {
        this.observer = observer;
        this.visibilityMatrix = visibilityMatrix;
        this.sonarMatrix = sonarMatrix;
    }

    @Override
    public boolean test(Unit unit) {
        // Any positive matrix value counts as seen, and the observer's own units always test
        // false.
        return unit.getOwner() != observer
            && (unit.getUnitType().isSubmerged() ? sonarMatrix.getValue(unit.getLocation())
                : visibilityMatrix.getValue(unit.getLocation())) > 0;
    }
}
