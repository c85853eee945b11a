/*
 * Test-side view of one seat: it shares a handoff slot with every seat's controller, runs the
 * executor's pending events, then takes the next action addressed to its own seat.
 */
package org.fenrenex.game.test;

import org.fenrenex.event.EventListeners;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.marked.MarkedLifecycle;
import org.fenrenex.util.predicate.Predicate;
import org.fenrenex.util.sync.handoff.BlockingSlot;

public class ScenarioPlayer implements ScenarioView {

    private ScenarioController controller;

    private final PlayerInfo playerInfo;

    private final MarkedLifecycle lifecycle;

    private final BlockingSlot<TestElement> slot;

    private final EventListeners listeners;

    public ScenarioPlayer(PlayerInfo playerInfo, MarkedLifecycle executor, BlockingSlot<TestElement> slot) {
        this.playerInfo = playerInfo;
        this.lifecycle = executor;
        this.slot = slot;
        listeners = new EventListeners();
    }

    /**
     * Must run before nextAction, close or getPlayerId, which all read the controller.
     */
    public void setController(ScenarioController controller) {
        this.controller = controller;
        controller.setActionQueue(slot);
    }

    private void runPendingEvents() {
        lifecycle.runEvents();
    }

    public GameAction nextAction() {
        // Running pending events first lets actions posted by the event thread reach the slot
        // before the take.
        runPendingEvents();
        return slot.take(new Predicate<TestElement>() {

            @Override
            public boolean test(TestElement action) {
                return action.getPlayerId() == getPlayerId();
            }
        }).getAction();
    }

    @Override
    public void close() {
        controller.dispose();
        // Runs pending events after disposal so close returns only once the event thread has
        // caught up.
        runPendingEvents();
    }

    public int getPlayerId() {
        return controller.getPlayerId();
    }

    @Override
    public GameModel<?, ?, ?> getModel() {
        return controller.getModel();
    }
}
