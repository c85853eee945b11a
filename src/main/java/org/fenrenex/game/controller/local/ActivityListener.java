package org.fenrenex.game.controller.local;

/**
 * Notified when a seat becomes able to move and when it no longer is.
 */
public interface ActivityListener {

	void activated();

	void deactivated();
}
