/*
 * Shuttles a unit between two locations, from and to, with forward choosing which end is the
 * current target. Each execute call stops with DONE when no moves are left, PAUSED when intel
 * reports something known adjacent, and FAILED once either end is a city owned by someone else.
 * Otherwise it plans a terrain-checked path to the target and follows it for the moves left.
 * onUnitMoved flips forward when the unit reaches either end, so the next execute heads back.
 */
package org.fenrenex.games.empire.orders;

import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.util.Logger;

public class PatrolOrders extends AbstractUnitOrders {

	private static final long serialVersionUID = -8278726965767115735L;

	private Location from;
	
	private Location to;

	private boolean forward;

	public PatrolOrders(PlayerIntel intel, Unit unit, Location from, Location to) {
		super(intel, unit);
		this.from = from;
		this.to = to;
		this.forward = true;
	}

	public PatrolOrders() {
	}

	@Override
	public OrderStatus execute(UnitOrders unitOrders) {
		OrderStatus status;
		Logger log = getLogger();
		log.debug("patrol orders for %d: %s from %s to %s forward %b", unit.getId(), unit.getUnitType(), from, to, forward);
		if (unit.getMovesLeft() == 0) {
			// no moves left
			status = OrderStatus.DONE;
		} else if (intel.isAdjacentToKnown(unit.getLocation())) {
			// an enemy unit is adjacent, pausing
			status = OrderStatus.PAUSED;
		} else if (isHostileCity(to) || isHostileCity(from)) {
			// the destinations are now in hostile territory, failing
			status = OrderStatus.FAILED;
		} else {
			Location target;
			if (forward) {
				target = to;
			} else {
				target = from;
			}
			// Unlike MoveOrders, a missing path pauses the patrol rather than failing it.
			PlannedPath plannedPath = OrderPathHelper.planSectorPathForUnit(getIntel(), unit, target, false,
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
		return status;
	}

	/**
	 * True only when intel knows a city at the location and its owner differs from the unit's
	 * owner; locations with no city intel never count as hostile.
	 */
	private boolean isHostileCity(Location location) {
		CityIntel cityIntel = intel.getCityIntel(location);
		return cityIntel != null && cityIntel.getOwner() != unit.getOwner(); 
	}

	public Location getFrom() {
		return from;
	}

	public Location getTo() {
		return to;
	}

	@Override
	public String toString() {
		return "move to " + to;
	}

	@Override
	public void onUnitMoved(int unitId, Direction direction, int steps) {
		super.onUnitMoved(unitId, direction, steps);
		Location location = unit.getLocation();
		// If from and to are the same location, this first test wins and forward stays false.
		if (location.equals(to)) {
			forward = false;
		} else if (location.equals(from)) {
			forward = true;
		}
	}

}
