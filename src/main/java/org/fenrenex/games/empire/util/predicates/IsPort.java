/*
 * Accepts a city exactly when its isPort reports true, and holds no state.
 */
package org.fenrenex.games.empire.util.predicates;

import java.io.Serializable;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.util.predicate.Predicate;

public class IsPort implements Serializable, Predicate<City> {
    private static final long serialVersionUID = 2659713562115278450L;

    @Override
    public boolean test(City city) {
        return city.isPort();
    }
}
