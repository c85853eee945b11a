/*
 * Factory that turns each local controller it is given into a new RobotController seat slot.
 */
package org.fenrenex.game.robot;

import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.local.ControllerFactory;
import org.fenrenex.game.controller.local.LocalController;

public class RobotControllerFactory implements ControllerFactory {

    @Override
    public GameSlot createSlot(LocalController context) {
        return new RobotController(context);
    }

}
