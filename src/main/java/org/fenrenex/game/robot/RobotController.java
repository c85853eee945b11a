package org.fenrenex.game.robot;

import org.fenrenex.event.Handle;
import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.local.ActivityListener;
import org.fenrenex.game.controller.local.LocalController;
import org.fenrenex.game.handler.GameHandler;
import org.fenrenex.game.move.Move;

/**
 * A controller that plays using the {@link RobotStrategy} of its
 * {@link LocalController}.
 * 
 * Each time the controller is activated, the robot strategy chooses a
 * {@link Move} that is played on the controller.
 */
public class RobotController implements GameSlot {

    private final LocalController context;
    private final Handle tickSubscription;

    public RobotController(LocalController context) {
        this.context = context;

        // The subscription is kept so that dispose can stop further automatic moves.
        tickSubscription = context.addActivityListener(new ActivityListener() {

            @Override
            public void activated() {
                // When the controller is activated, get a move and play it.
                RobotStrategy robotState = (RobotStrategy) getRobotState();

                // Ask the state for a move.
                Move move = robotState.chooseMove();

                // report back to the controller
                context.applyMove(move);
            }

            @Override
            public void deactivated() {
            }
        });
    }

    @Override
    public void dispose() {
        tickSubscription.remove();
    }

    public GameHandler getRobotState() {
        return context.getHandler();
    }

    @Override
    public LocalController getController() {
        return context;
    }

}
