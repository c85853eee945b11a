/*
 * Supplies the locations one search step can reach from a location.
 */
package org.fenrenex.games.empire.geometry.planning;

import java.util.List;

import org.fenrenex.games.empire.geometry.Location;

public interface NeighborSource {

	List<Location> neighbors(Location location);
	
}
