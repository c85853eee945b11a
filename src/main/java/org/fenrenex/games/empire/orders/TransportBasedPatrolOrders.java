/*
 * Patrols out from a transport to a point offset by vector and back again, recomputing both ends
 * from the transport's current location on every execute, so the patrol moves with the transport.
 * forward means heading out to the offset point, and onUnitMoved sets it from where the unit ends
 * up: true on the transport's square, false on the offset point. The orders complete once intel no
 * longer has the transport, and pause when no path is found.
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

public class TransportBasedPatrolOrders extends AbstractUnitOrders {

	private static final long serialVersionUID = -8278726965767115735L;

	private Unit transport;

	private Location vector;

	private boolean forward;

	public TransportBasedPatrolOrders(PlayerIntel intel, Unit unit, Unit transport, Location vector) {
		super(intel, unit);
		this.transport = transport;
		this.vector = vector;
		this.forward = true;
	}

	public TransportBasedPatrolOrders() {
	}

	@Override
	public OrderStatus execute(UnitOrders unitOrders) {
		OrderStatus status;
		if (!getIntel().hasUnit(transport)) {
			status = OrderStatus.COMPLETED;
		} else {
			Unit unit = getUnit();
			Logger log = getLogger();
			log.debug("transport-based patrol orders for %d: %s from %s vector %s, forward: %b", unit.getId(),
					unit.getUnitType(), transport, vector, forward);
			if (unit.getMovesLeft() == 0) {
				// no moves left
				System.err.println("no moves left");
				status = OrderStatus.DONE;
			} else {

				Location transportLocation = transport.getLocation();
				Location target;
				if (forward) {
					target = transportLocation.add(vector);
				} else {
					target = transportLocation;
				}
				// While aboard, the unit makes a single move in the direction from the transport's
				// square toward the target.
				if (unit.getTransport() != null) {
					unitOrders.moveInDirection(unit, transportLocation.directionTo(target));
					status = OrderStatus.OK;
				} else if (!forward && unit.getLocation().distance( transport.getLocation()) == 1) {
					unitOrders.attackUnit(unit, transport);
					status = OrderStatus.OK;
				} else {
					// Heading back, adjacent is true so planning stops beside the transport, where
					// the branch above boards it.
					PlannedPath plannedPath = OrderPathHelper.planSectorPathForUnit(getIntel(), unit, target, !forward,
							true);
					if (plannedPath == null) {
						log.debug("Could not find a path from %s to %s", unit.getLocation(), target);
						// no path found
						status = OrderStatus.PAUSED;
					} else {
						int m = unit.getMovesLeft();
						Path path = plannedPath.toPath(m);
						log.debug("Path of max length %d from %s to %s: %s", m, unit.getLocation(), target, path);
						unitOrders.followPath(unit, path);
						status = OrderStatus.OK;
					}
				}
			}
		}
		return status;
	}

	@Override
	public String toString() {
		return "patrol " + vector;
	}

	@Override
	public void onUnitMoved(int unitId, Direction direction, int steps) {
		super.onUnitMoved(unitId, direction, steps);
		Location location = unit.getLocation();
		Location transportLocation = transport.getLocation();
		Location vectorEnd = transportLocation.add(vector);
		if (location.equals(transportLocation)) {
			forward = true;
		} else  if (location.equals(vectorEnd)) {
			forward = false;
		}
	}

}
