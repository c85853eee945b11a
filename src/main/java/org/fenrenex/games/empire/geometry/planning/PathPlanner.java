/*
 * Finds a path from a start location under a PathCost's rules.
 */
package org.fenrenex.games.empire.geometry.planning;

import org.fenrenex.games.empire.geometry.Location;

public interface PathPlanner {

	PlannedPath plan(Location start, PathCost cost);

}
