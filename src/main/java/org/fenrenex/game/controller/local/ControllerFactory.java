package org.fenrenex.game.controller.local;

import org.fenrenex.game.controller.GameSlot;

/**
 * Factory class that creates a {@link GameSlot} from a {@link LocalController}.
 *
 */
public interface ControllerFactory {
	/**
	 * Wraps the controller of one seat in a slot.
	 */
	GameSlot createSlot(LocalController controller);
}
