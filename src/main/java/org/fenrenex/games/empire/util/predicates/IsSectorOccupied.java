/*
 * Accepts a location where the player's intel lists at least one of its own units and has no city
 * intel, so a sector with a city never counts as occupied here.
 */
package org.fenrenex.games.empire.util.predicates;

import java.io.Serializable;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.util.predicate.Predicate;

public class IsSectorOccupied implements Serializable, Predicate<Location> {
    private static final long serialVersionUID = -7559247854031836291L;

    private final PlayerIntel intel;

    public IsSectorOccupied(PlayerIntel intel) {
        this.intel = intel;
    }

    @Override
    public boolean test(Location sector) {
        return !intel.getOwnUnitsAt(sector).isEmpty() && (intel.getCityIntel(sector) == null);
    }
}
