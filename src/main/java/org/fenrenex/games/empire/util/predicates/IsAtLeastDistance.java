/*
 * Accepts anything located at or beyond a given distance from a fixed location, measured with
 * Location.distance.
 */
package org.fenrenex.games.empire.util.predicates;

import org.fenrenex.games.empire.geometry.Locatable;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.util.predicate.Predicate;

public class IsAtLeastDistance implements Predicate<Locatable> {

    private final Location location;

    private final int distance;

    public IsAtLeastDistance(Location location, int distance) {
        this.location = location;
        this.distance = distance;
    }

    @Override
    public boolean test(Locatable locatable) {
        // The bound is inclusive, so a distance exactly equal to the limit passes.
        return locatable.getLocation().distance(location) >= distance;
    }
}
