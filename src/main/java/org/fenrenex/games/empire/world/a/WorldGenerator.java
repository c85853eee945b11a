/*
 * Contract for any class that builds and returns a finished WorldMap.
 */
package org.fenrenex.games.empire.world.a;

import org.fenrenex.games.empire.world.WorldMap;

public interface WorldGenerator {

	public WorldMap generate();

}
