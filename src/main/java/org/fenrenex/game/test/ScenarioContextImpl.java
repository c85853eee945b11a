/*
 * Harness that stores a controller factory and an executor for a scenario, creating a
 * ScenarioExecutor lazily when none was set; it also holds the game definition and a slot of test
 * elements.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.definition.GameDefinition;
import org.fenrenex.game.handler.Factory;
import org.fenrenex.marked.MarkedLifecycle;
import org.fenrenex.util.sync.handoff.BlockingSlot;

public class ScenarioContextImpl implements ScenarioHarness {

    private Factory factory;
    private final GameDefinition gameDefinition;
    private MarkedLifecycle executor;
    private final BlockingSlot<TestElement> slot;

    public ScenarioContextImpl(GameDefinition gameDefinition) {
        this.gameDefinition = gameDefinition;
        // The default executor, which starts a thread, is created on first use unless
        // setExecutor supplies one.
        this.slot = new BlockingSlot<>();
    }

    @Override
    public void setExecutor(MarkedLifecycle executor) {
        // Setting an executor before the first getExecutor call avoids starting the default
        // executor's thread.
        this.executor = executor;
    }

    @Override
    public void setController(Factory factory) {
        this.factory = factory;
    }

    @Override
    public MarkedLifecycle getExecutor() {
        if (executor == null) {
            executor = new ScenarioExecutor();
        }
        return executor;
    }

    @Override
    public Factory getController() {
        // Returns null until setController has run.
        return factory;
    }
}
