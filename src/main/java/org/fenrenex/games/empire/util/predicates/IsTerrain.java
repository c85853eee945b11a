/*
 * Accepts a location whose terrain, as recorded in the player's intel, is the same as the given
 * terrain.
 */
package org.fenrenex.games.empire.util.predicates;

import java.io.Serializable;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.util.predicate.Predicate;

public class IsTerrain implements Serializable, Predicate<Location> {
    private static final long serialVersionUID = 85057793856591503L;

    private final PlayerIntel intel;

    private final Terrain terrain;

    public IsTerrain(PlayerIntel intel, Terrain terrain) {
        this.intel = intel;
        this.terrain = terrain;
    }

    @Override
    public boolean test(Location sector) {
        Terrain t = intel.getTerrain(sector);
        // The == comparison is exact for enum constants; a null terrain matches only where the
        // intel returns null.
        return t == terrain;
    }
}
