package org.fenrenex.game.controller.local;

import org.fenrenex.event.Handle;
import org.fenrenex.util.Stoppable;

/**
 * State of the controller - active or not
 */
public interface ControllerState extends Stoppable {

	/**
	 * Subscribes {@link ActivityListener} to track state of the controller.
	 * @param lifecycle listener for subscribing
	 * @return handle of the subscription
	 */
	Handle addActivityListener(ActivityListener lifecycle);

	/**
	 * Shows active state of the controller
	 * @return is controller active or not
	 */
	boolean isActive();

}
