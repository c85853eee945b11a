package org.fenrenex.event;

/**
 * Returned by a registration; removing it unregisters the listener again.
 */
public interface Handle {

	void remove();
}
