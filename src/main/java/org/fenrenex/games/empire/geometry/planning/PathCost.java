/*
 * Supplies a planner's goal test, per-step cost and remaining estimate; Integer.MAX_VALUE marks
 * forbidden.
 */
package org.fenrenex.games.empire.geometry.planning;

import org.fenrenex.games.empire.geometry.Location;

public interface PathCost {

	int estimate(Location current, int steps, int totalCosts);

	int cost(Location current, Location next, int steps, int accumulatedCost);

	boolean isGoal(Location location);
	
}
