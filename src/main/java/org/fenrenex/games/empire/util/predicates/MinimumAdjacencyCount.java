/*
 * Accepts a location when at least a minimum number of its neighbours on the WorldMap have the
 * given terrain.
 */
package org.fenrenex.games.empire.util.predicates;

import java.io.Serializable;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldMap;
import org.fenrenex.util.predicate.Predicate;

public class MinimumAdjacencyCount implements Serializable, Predicate<Location> {
    private static final long serialVersionUID = -9212712188566063218L;

    private final WorldMap map;

    private final Terrain terrain;

    private final int minAdjacencyCount;

    public MinimumAdjacencyCount(WorldMap map, Terrain terrain, int minAdjacencyCount) {
        this.map = map;
        this.terrain = terrain;
        this.minAdjacencyCount = minAdjacencyCount;
    }

    @Override
    public boolean test(Location sector) {
        // The sector's own terrain plays no part, and a minimum of 0 accepts every location; for
        // example, minimum 2 with SEA accepts a sector that has two or more sea neighbours.
        return map.countNeighbors(sector.getX(), sector.getY(), terrain) >= minAdjacencyCount;
    }
}
