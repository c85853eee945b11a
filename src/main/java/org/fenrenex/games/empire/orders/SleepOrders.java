/*
 * Keeps a unit idle: execute reports DONE each time, or PAUSED while intel reports something known
 * adjacent to the unit, and an optional turn count can end the orders.
 */
package org.fenrenex.games.empire.orders;

import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;

/**
 * Sleeps indefinitely, or a certain number of turns. If an enemy unit gets
 * adjacent to the unit, the orders will pause.
 */
public class SleepOrders extends AbstractUnitOrders {

	private static final long serialVersionUID = 4508123361996822725L;

	private int turnsLeft;

	public SleepOrders(PlayerIntel intel, Unit unit, int turnsLeft) {
		super(intel, unit);
		this.turnsLeft = turnsLeft;
	}

	public SleepOrders(PlayerIntel intel, Unit unit) {
		this(intel, unit, Integer.MAX_VALUE);
	}

	public SleepOrders() {
	}

	@Override
	public OrderStatus execute(UnitOrders unitOrders) {
		return intel.isAdjacentToKnown(unit.getLocation()) ? OrderStatus.PAUSED : OrderStatus.DONE;
	}

	@Override
	public void onUnitRemoved(int unitId) {
		// Integer.MAX_VALUE marks an endless sleep and is never counted down; otherwise each
		// onUnitRemoved call takes one off, so a count of 2 completes on the second call.
		if (turnsLeft < Integer.MAX_VALUE) {
			--turnsLeft;
			if (turnsLeft == 0) {
				getUnit().setOrderStatus(OrderStatus.COMPLETED);
			}
		}
	}

	@Override
	public String toString() {
		return turnsLeft < Integer.MAX_VALUE ? "sleep " + turnsLeft + " turns" : "sleep";
	}

}
