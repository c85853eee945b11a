/*
 * Common contract for anything that can report its map Location.
 */
package org.fenrenex.games.empire.geometry;

public interface Locatable {
	public Location getLocation();
}
