/*
 * Accepts a map location when at least a given number of its neighbours are still Terrain.UNKNOWN
 * on the wrapped WorldMap. It can also require the location's own terrain to match.
 */
package org.fenrenex.games.empire.util.predicates;

import java.io.Serializable;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldMap;
import org.fenrenex.util.predicate.Predicate;

public class AnyUndiscoveredNeighbours implements Serializable, Predicate<Location> {
    private static final long serialVersionUID = 3717036558553633928L;

    private final WorldMap map;

    private final Terrain terrain;

    private final int minUndiscoveredNeighbours;

    public AnyUndiscoveredNeighbours(WorldMap map, Terrain terain, int minUndiscoveredNeighbours) {
        this.map = map;
        this.terrain = terain;
        this.minUndiscoveredNeighbours = minUndiscoveredNeighbours;
    }

    /**
     * Passing a null terrain turns the terrain check off, so only the count of unknown neighbours
     * decides.
     */
    public AnyUndiscoveredNeighbours(WorldMap map, int minUndiscoveredNeighbours) {
        this(map, null, minUndiscoveredNeighbours);
    }

    @Override
    public boolean test(Location sector) {
        // Example: with minUndiscoveredNeighbours 3 and a LAND filter, a LAND sector with four
        // unknown neighbours passes, while a SEA sector never does.
        return (terrain == null || map.getTerrain(sector) == terrain)
            && (map.countNeighbors(sector.getX(), sector.getY(), Terrain.UNKNOWN) >= minUndiscoveredNeighbours);
    }
}
