/*
 * Controller factory that gives each local controller a ScenarioController as its slot, so games
 * run under scripted test control.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.local.ControllerFactory;
import org.fenrenex.game.controller.local.LocalController;

public class ScenarioControllerFactory implements ControllerFactory {

    @Override
    public GameSlot createSlot(LocalController controllerContext) {
        return new ScenarioController(controllerContext);
    }
}
