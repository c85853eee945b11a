/*
 * Tracks one connected landmass as a world-sized terrain map plus a bounding rectangle that grows
 * as land cells are added. It answers whether a cell is land, whether a cell touches this land,
 * and where the landmass is centered. The first non-sea cell lazily creates the map and box, so
 * the map queries need at least one stored cell before they can be used. Neighbour and center math
 * wraps around the world edges. Two islands join by widening the box and copying the other's
 * cells, and verifyBounds rechecks that every land cell lies inside the box.
 */
package org.fenrenex.games.empire.player.island;

import java.io.Serializable;

import org.fenrenex.games.empire.geometry.Locatable;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Rectangle;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.games.empire.world.WorldMap;

public class Island implements Serializable, Locatable {

    private static final long serialVersionUID = 5441572915935567860L;

    /**
     * Shared counter that hands out ids in construction order; being static, it is not written out
     * with an island.
     */
    private static int nextId;

    private IslandInfo info;

    private WorldInfo worldInfo;

    private Rectangle boundingBox;

    private WorldMap islandMap;

    private int id;

    public Island(WorldInfo worldInfo) {
        this.worldInfo = worldInfo;
        id = nextId++;
    }

    /**
     * Builds an island from text rows, where '*' is land, 'X' a city, 'P' a port and any other
     * character is left empty. The world takes its width from the first row and its height from
     * the row count, so rows must be non-empty and no row may be shorter than the first.
     */
    public Island(String[] rows) {
        this.id = nextId++;
        int height = rows.length;
        int width = rows[0].length();
        worldInfo = new WorldInfo(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Terrain terrain = null;
                switch (rows[y].charAt(x)) {
                    case '*':
                        terrain = Terrain.LAND;
                        break;
                    case 'X':
                        terrain = Terrain.CITY;
                        break;
                    case 'P':
                        terrain = Terrain.PORT;
                        break;
                    default:
                        break;
                }
                if (terrain != null) {
                    addTerrain(new Location(worldInfo, x, y), terrain);
                }
            }
        }
    }

    /**
     * Leaves every field unset and draws no id, so id stays 0.
     */
    public Island() {

    }

    public IslandInfo getInfo() {
        return info;
    }

    public void setInfo(IslandInfo info) {
        this.info = info;
    }

    public Rectangle getBoundingBox() {
        return boundingBox;
    }

    public WorldMap getMap() {
        return islandMap;
    }

    public void addTerrain(Location location, Terrain terrain) {
        // Sea is never stored, so an island given only sea keeps a null map and a null box.
        if (terrain != Terrain.SEA) {
            // The first stored cell creates a 1x1 box at that cell, which include then grows.
            if (islandMap == null)
                initialize(location);

            islandMap.setTerrain(location.getX(), location.getY(), terrain);
            boundingBox.include(location.getX(), location.getY());
        }
    }

    /**
     * True when any cell of the 3x3 block centered on the location, the location itself included,
     * is land of this island. The box test runs first, so cells far from the island skip the map
     * lookup.
     */
    public boolean isCoastal(Location location) {
        boolean result = true;
        int x = location.getX();
        int y = location.getY();
        int height = worldInfo.getHeight();
        int width = worldInfo.getWidth();
        for (int j = -1; j <= +1; j++) {
            int yy = (y + j + height) % worldInfo.getHeight();
            for (int i = -1; i <= +1; i++) {
                // Adding the width keeps the value non-negative before the modulo; e.g. x=0 and
                // i=-1 in a world 80 wide give 79.
                int xx = (x + i + width) % width;
                if (boundingBox.contains(xx, yy) && islandMap.getTerrain(xx, yy).isLandBased()) {
                    return result;
                }
            }
        }
        return false;
    }

    /**
     * UNKNOWN and SEA count as water; every other terrain, cities and ports included, counts as
     * land.
     */
    public boolean isLand(Location location) {
        boolean result;
        switch (islandMap.getTerrain(location)) {
            case UNKNOWN:
            case SEA:
                result = false;
                break;
            default:
                result = true;
        }
        return result;
    }

    public boolean isLandAt(int x, int y) {
        boolean result;
        switch (islandMap.getTerrain(x, y)) {
            case UNKNOWN:
            case SEA:
                result = false;
                break;
            default:
                result = true;
        }
        return result;
    }

    public Location getCenter() {
        // Middle of the box, wrapped into the world; e.g. left 90 and width 20 in a world 100 wide
        // give 100 % 100 = 0.
        int x = (boundingBox.left() + boundingBox.getWidth() / 2) % worldInfo.getWidth();
        int y = (boundingBox.top() + boundingBox.getHeight() / 2) % worldInfo.getHeight();
        return new Location(worldInfo, x, y);
    }

    private void initialize(Location location) {
        int x = location.getX();
        int y = location.getY();
        boundingBox = new Rectangle(worldInfo, x, y, 1, 1);
        // The map spans the whole world, so cells keep their world coordinates.
        islandMap = new WorldMap(worldInfo);
    }

    /**
     * Widens this box to cover the peer's box, then copies the peer's cells from inside its own
     * box into this map.
     */
    public void mergeWith(Island island) {
        boundingBox.union(island.boundingBox);
        islandMap.copyArea(island.islandMap, island.boundingBox);
    }

    /**
     * Scans every world cell, so the cost grows with world size, and throws when a land cell lies
     * outside the box.
     */
    public void verifyBounds() {
        int width = worldInfo.getWidth();
        int height = worldInfo.getHeight();
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                if (islandMap.getTerrain(i, j).isLandBased() && !boundingBox.contains(i, j)) {
                    throw new RuntimeException("incorrect bounding box on island " + id + ": " + i + "," + j + " not inside " + boundingBox);
                }
            }
        }
    }

    /**
     * Returns the bounding box's center.
     */
    @Override
    public Location getLocation() {
        return boundingBox.center();
    }

    @Override
    public String toString() {
        return "Island[" + boundingBox + "]";
    }

}
