package org.fenrenex.games.empire.orders;

import java.io.Serializable;

import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.event.EmpireEvent;

/**
 * The orders pertaining to one unit of a player in the game.
 * <p>
 * There can be several orders for the same player, for different units.
 */
public interface Orders extends Serializable {

	/**
	 * Issues this turn's moves through unitOrders and reports whether the orders go on.
	 */
	OrderStatus execute(UnitOrders unitOrders);

	void accept(EmpireEvent event);
	
	void reset();
	
	boolean hasMovesLeft();
}
