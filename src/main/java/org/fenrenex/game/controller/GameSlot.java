package org.fenrenex.game.controller;

import org.fenrenex.game.controller.local.LocalController;
import org.fenrenex.util.Disposable;

/**
 * The controller that plays one seat of a session, wrapped around the local controller of that
 * seat.
 */
public interface GameSlot extends Disposable {

	LocalController getController();
}
