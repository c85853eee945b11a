/*
 * Per-island data kept in step with each land addition and each island merge.
 */
package org.fenrenex.games.empire.player.island;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.world.Terrain;

public interface IslandInfo {

    public void addTerrain(Location location, Terrain terrain);

    void mergeIsland(Island peer);

}
