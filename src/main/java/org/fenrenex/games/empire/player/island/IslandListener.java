/*
 * Callbacks for island creation and for growth, including any islands merged in.
 */
package org.fenrenex.games.empire.player.island;

import java.util.List;

import org.fenrenex.games.empire.geometry.Location;

public interface IslandListener {

    void islandCreated(Island island);

    void islandExtended(Island island, Location location, List<Island> peers);

}
