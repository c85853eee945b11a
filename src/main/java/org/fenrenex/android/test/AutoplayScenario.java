package org.fenrenex.android.test;

import org.fenrenex.android.GameApplication;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.test.GameAction;

/**
 * Lets the robot play the player's seat: each time seat 0 is asked to move, the robot's move for
 * it is applied through the seat's controller, until the session ends or the scenario is stopped.
 */
public class AutoplayScenario extends Scenario {

    @Override
    public void run() {
        final ScenarioRunner runner = getRunner();
        final GameApplication application = runner.getApplication();
        GameAction action = runner.getAction();
        while (!isStopped() && action != GameAction.END_SESSION) {
            if (action == GameAction.MOVE) {
                runner.runOnUiThread(new Runnable() {
                    public void run() {
                        Move move = application.getRobotMove();
                        application.getGameRunner().getSeatController(0).getController()
                                .applyMove(move);
                    }
                });
            }
            action = runner.getAction();
        }
    }
}
