/*
 * Callback interface; implementers receive one onEvent call for each EmpireEvent delivered to
 * them.
 */
package org.fenrenex.games.empire.event;

public interface EmpireEventListener {
	void onEvent(EmpireEvent event);
}
