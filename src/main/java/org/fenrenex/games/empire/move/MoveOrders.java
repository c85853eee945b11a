/*
 * Adds no methods; it brings UnitOrders into the move package under its own type.
 */
package org.fenrenex.games.empire.move;

import org.fenrenex.games.empire.UnitOrders;

public interface MoveOrders extends UnitOrders {

}
