/*
 * Base for a named test scenario: subclasses implement run, execute wraps any failure, and
 * getContext lazily builds one harness from the game definition.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.definition.GameDefinition;

public abstract class Scenario {

    private ScenarioHarness context;
    private GameDefinition gameDefinition;

    public String getName() {
        return getClass().getSimpleName();
    }

    public ScenarioHarness getContext() {
        if (context == null) {
            context = new ScenarioContextImpl(gameDefinition);
        }

        return context;
    }

    public void execute() {
        try {
            run();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Checked exceptions are printed, then rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    public abstract void run();
}
