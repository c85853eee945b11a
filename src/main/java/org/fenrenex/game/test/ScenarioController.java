/*
 * Game slot for scripted tests that turns lifecycle and stage events from its local controller
 * into test actions tagged with this seat's index and posted to a handoff slot; a ScenarioPlayer
 * swaps in its shared slot and takes the actions meant for its seat.
 */
package org.fenrenex.game.test;

import org.fenrenex.event.Handle;
import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.local.LocalController;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.util.sync.handoff.BlockingSlot;

public class ScenarioController implements GameSlot {

    private final LocalController controllerContext;

    /**
     * Replaced by setActionQueue, so every seat can post into one shared slot.
     */
    private BlockingSlot<TestElement> actionQueue;

    private final Handle stageHandle;

    public ScenarioController(LocalController controllerContext) {
        this.controllerContext = controllerContext;
        // activityStarted posts MOVE and seatStarted posts RESUME; the other lifecycle events post
        // nothing.
        controllerContext.addLifecycleListener(new LifecycleListener() {

            @Override
            public void activityStarted() {
                queueAction(GameAction.MOVE);
            }

            @Override
            public void activityEnded() {
            }

            @Override
            public void moveMade(PlayerMove move) {
            }

            @Override
            public void stageHandlerStarted() {
            }

            @Override
            public void stageHandlerStopped() {
            }

            @Override
            public void seatStarted() {
                queueAction(GameAction.RESUME);
            }

            @Override
            public void seatStopped() {
            }

            @Override
            public void modelActivated() {
            }

            @Override
            public void modelDeactivated() {
            }
        });
        // onGameEnd posts CONTINUE and onSessionEnd posts END_SESSION; the handle is kept so
        // dispose can remove this listener.
        stageHandle = controllerContext.getModel().getPublicModel().addStageListener(new StageAdapter() {

            @Override
            protected void onGameEnd() {
                queueAction(GameAction.CONTINUE);
            }

            @Override
            protected void onSessionEnd() {
                queueAction(GameAction.END_SESSION);
            }
        });

        // Assigned after both listeners are registered, so queueAction relies on no event firing
        // before the constructor returns.
        this.actionQueue = new BlockingSlot<>();
    }

    public void setActionQueue(BlockingSlot<TestElement> actionQueue) {
        this.actionQueue = actionQueue;
    }

    void queueAction(GameAction action) {
        // The seat index serves as the player id that readers filter on.
        actionQueue.put(new TestElement(action, getPlayerId()));
    }

    @Override
    public void dispose() {
        // The stage listener is removed before the controller itself is disposed.
        stageHandle.remove();
        controllerContext.dispose();
    }

    public GameModel<?, ?, ?> getModel() {
        return controllerContext.getModel();
    }

    public int getPlayerId() {
        return controllerContext.getSeatIndex();
    }

    @Override
    public LocalController getController() {
        return controllerContext;
    }
}
