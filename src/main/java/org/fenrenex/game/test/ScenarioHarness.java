/*
 * Exposes the executor lifecycle and controller factory of a scenario as setter and getter pairs.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.handler.Factory;
import org.fenrenex.marked.MarkedLifecycle;

/**
 * The context a scenario runs in.
 */
public interface ScenarioHarness {

    void setExecutor(MarkedLifecycle executor);

    void setController(Factory factory);

    MarkedLifecycle getExecutor();

    Factory getController();
}
