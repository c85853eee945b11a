/*
 * Drives one unit toward a fixed location, or just next to it when adjacent is set. Each execute
 * call checks arrival first, then remaining moves, then plans a path through OrderPathHelper, cuts
 * it to the moves left and hands it to UnitOrders. onUnitMoved marks the orders COMPLETED as soon
 * as the unit stands exactly on the target, between execute calls.
 */
package org.fenrenex.games.empire.orders;

import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.util.Logger;
import org.fenrenex.logging.LogLevel;

public class MoveOrders extends AbstractUnitOrders {

	private static final long serialVersionUID = -8278726965767115735L;

	private Location to;

	private boolean adjacent;

	public MoveOrders(PlayerIntel intel, Unit unit, Location to, boolean adjacent) {
		super(intel, unit);
		assert to != null;
		this.to = to;
		this.adjacent = adjacent;
	}

	public MoveOrders() {
	}

	public Location getTo() {
		return to;
	}

	@Override
	public OrderStatus execute(UnitOrders unitOrders) {
		OrderStatus status;
		Unit unit = getUnit();
		Location location = unit.getLocation();
		Logger log = getLogger();
		log.debug("move orders for %d: %s from %s to %s", unit.getId(), unit.getUnitType(), location, to);
		// With adjacent set, any square at distance 1 also counts as arrival; onUnitMoved checks
		// only the exact location, so that case is seen at the next execute.
		if (location.equals(to) || (adjacent && location.distance(to) == 1)) {
			// done
			log.debug("already there!");
			status = OrderStatus.COMPLETED;
		} else if (unit.getMovesLeft() == 0) {
			// no moves left
			log.debug("no moves left");
			status = OrderStatus.DONE;
		} else {
			// Unit types that ignore terrain are planned without terrain checks.
			boolean validateTerrain = !unit.getUnitType().ignoresTerrain();
			PlannedPath plannedPath = OrderPathHelper.planSectorPathForUnit(getIntel(), unit, to, adjacent,
					validateTerrain);
			if (plannedPath == null) {
				log.debug("Could not find a path from %s to %s", unit.getLocation(), to);
				// no path found
				status = OrderStatus.FAILED;
			} else {
				int m = unit.getMovesLeft();
				Path path = plannedPath.toPath(m);
				log.debug("Path of max length %d from %s to %s: %s", m, unit.getLocation(), to, path);
				// A unit aboard a transport gets only the first step of the path, as a single
				// direction move, so the path must hold at least one step.
				if (unit.getTransport() != null) {
					// on a transport: take only the first step
					unitOrders.moveInDirection(unit, path.getStep(0));
				} else {
					unitOrders.followPath(unit, path);
				}
				status = OrderStatus.OK;
			}
		}
		return status;
	}

	@Override
	public void onUnitMoved(int unitId, Direction direction, int steps) {
		Unit unit = getUnit();
		if (unit.getLocation().equals(to))
			unit.setOrderStatus(OrderStatus.COMPLETED);
		super.onUnitMoved(unitId, direction, steps);
	}

	@Override
	public String toString() {
		return "move to " + to;
	}

	@Override
	protected LogLevel logLevel() {
		return LogLevel.WARN;
	}

}
