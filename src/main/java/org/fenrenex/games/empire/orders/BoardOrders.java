package org.fenrenex.games.empire.orders;

import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;

/**
 * Board a transport. If it's not here move towards it. If it is not able to
 * carry us the orders fail.
 */
public class BoardOrders extends AbstractUnitOrders {

	private static final long serialVersionUID = 585960876242126303L;

	private Unit transport;

	public BoardOrders(PlayerIntel intel, Unit unit, Unit transport) {
		super(intel, unit);
		this.transport = transport;
	}

	public BoardOrders() {
	}

	public Unit getTransport() {
		return transport;
	}

	@Override
	public OrderStatus execute(UnitOrders unitOrders) {

		OrderStatus status;
		// Already being aboard counts as success, even if the transport is no longer known.
		if (unit.getTransport() == transport) {
			status = OrderStatus.COMPLETED;
		} else if (!getIntel().hasUnit(transport)) {
			status = OrderStatus.FAILED;
		} else {
			Location location = unit.getLocation();
			Location transportLocation = transport.getLocation();
			// A distance of at most 1 covers both the same tile and a neighbouring tile.
			if (location.distance(transportLocation) <= 1) {
				// transport is adjacent, board it
				if (!transport.canCarry(unit)) {
					status = OrderStatus.FAILED;
				} else if (!unitOrders.attackUnit(unit, transport)) {
					status = OrderStatus.FAILED;
				} else {
					status = OrderStatus.COMPLETED;
				}
			} else {
				// transport is away
				if (unit.getMovesLeft() == 0) {
					// no moves left this turn
					status = OrderStatus.DONE;
				} else {
					// we have moves left, move towards
					PlannedPath plannedPath = OrderPathHelper.planSectorPathForUnit(intel, unit, transportLocation, true,
							false);
					if (plannedPath == null) {
						status = OrderStatus.FAILED;
					} else {
						// The plan is cut to the moves left this turn. It is planned to a tile
						// next to the transport, without terrain checks.
						Path path = plannedPath.toPath(unit.getMovesLeft());
						// When riding another transport, only one step is taken. The rest is
						// planned again on the next execute.
						if (unit.getTransport() != null) {
							// on a transport: take only the first step
							unitOrders.moveInDirection(unit, path.getStep(0));
						} else {
							unitOrders.followPath(unit, path);
						}
						status = OrderStatus.OK;
					}
				}
			}
		}
		return status;
	}

	@Override
	public String toString() {
		return "board " + transport.getId();
	}

}
