/*
 * Builds a new EmpireController for each local controller slot the framework requests.
 */
package org.fenrenex.games.empire.controller;

import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.local.ControllerFactory;
import org.fenrenex.game.controller.local.LocalController;

public class EmpireControllerFactory implements ControllerFactory {

	@Override
	public GameSlot createSlot(LocalController controllerContext) {
		return new EmpireController(controllerContext);
	}

}
