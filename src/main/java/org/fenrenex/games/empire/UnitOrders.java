/*
 * Operations on a single unit: setting its remaining moves, moving it to a location, one step in a
 * direction or along a path, and attacking another unit.
 */
package org.fenrenex.games.empire;

import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.unit.Unit;

public interface UnitOrders {

	void setRemainingMoves(Unit unit, int remainingMoves);

	void moveTo(Unit unit, Location location);

	boolean moveInDirection(Unit unit, Direction direction);

	boolean followPath(Unit unit, Path path);

	boolean attackUnit(Unit unit, Unit target);

}
