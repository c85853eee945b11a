package org.fenrenex.game.robot;

import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.local.GameSlotFactory;
import org.fenrenex.game.controller.local.LocalController;

/**
 * Wraps every local controller in a RobotController, which plays a move each time it is activated.
 */
public class RobotControllerFactory implements GameSlotFactory {

    @Override
    public GameSlot create(LocalController context) {
        return new RobotController(context);
    }

}
