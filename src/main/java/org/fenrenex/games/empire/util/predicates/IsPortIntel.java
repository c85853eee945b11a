/*
 * Accepts a CityIntel entry exactly when its isPort reports true, and holds no state.
 */
package org.fenrenex.games.empire.util.predicates;

import java.io.Serializable;

import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.util.predicate.Predicate;

public class IsPortIntel implements Serializable, Predicate<CityIntel> {
    private static final long serialVersionUID = 3584160807377818570L;

    @Override
    public boolean test(CityIntel city) {
        return city.isPort();
    }
}
