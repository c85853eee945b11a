/*
 * Enumerates four unit actions: move, attack, board and patrol.
 */
package org.fenrenex.android.games.empire.unit;

public enum UnitAction {

	MOVE, ATTACK, BOARD, PATROL

}
