/*
 * Gives access to an event dispatcher and to an adapter chosen by an integer opcode.
 */
package org.fenrenex.game.listener;

public interface Lookup {
	EventDispatcher getDispatcher();
	
	ListenerAdapter getAdapter(int opcode);
}
