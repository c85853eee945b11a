package org.fenrenex.game.test;

import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.local.LocalController;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.util.sync.handoff.BlockingSlot;

/**
 * Game slot that turns controller lifecycle and stage events into TestElements for the scenario
 * player.
 */
public class ScenarioController implements GameSlot {

    private final LocalController controllerContext;

    private BlockingSlot<TestElement> actionQueue;

    public ScenarioController(LocalController controllerContext) {
        this.controllerContext = controllerContext;
        // Only move requests and resumes produce actions. The other lifecycle callbacks are
        // deliberately empty.
        controllerContext.registerLifecycle(new LifecycleListener() {

            @Override
            public void onMoveRequested() {
                queueAction(GameAction.MOVE);
            }

            @Override
            public void onMoveCancelled() {
            }

            @Override
            public void onMoveApplied(PlayerMove move) {
            }

            @Override
            public void onStageWaiting() {
            }

            @Override
            public void onStageReady() {
            }

            @Override
            public void onResumed() {
                queueAction(GameAction.RESUME);
            }

            @Override
            public void onSuspended() {
            }

            @Override
            public void onCancelledMove() {
            }

            @Override
            public void onFinished() {
            }
        });
        controllerContext.getModel().getPublicModel().addStageListener(new StageAdapter() {

            @Override
            protected void onGameEnd() {
                queueAction(GameAction.CONTINUE);
            }

            @Override
            protected void onSessionEnd() {
                queueAction(GameAction.END_SESSION);
            }
        });

        // Assigned after the listeners are registered, so an event fired during registration would
        // find no queue. This private slot is used until setActionQueue shares the player's.
        this.actionQueue = new BlockingSlot<>();
    }

    public void setActionQueue(BlockingSlot<TestElement> actionQueue) {
        this.actionQueue = actionQueue;
    }

    void queueAction(GameAction action) {
        // Tagged with this controller's player id so each ScenarioPlayer takes only its own
        // actions.
        actionQueue.put(new TestElement(action, getPlayerId()));
    }

    @Override
    public void start() {
    }

    public void close() {
        controllerContext.close();
    }

    public GameModel<?, ?, ?> getModel() {
        return controllerContext.getModel();
    }

    public int getPlayerId() {
        return controllerContext.getPlayerId();
    }

    @Override
    public LocalController getControllerContext() {
        return controllerContext;
    }
}
