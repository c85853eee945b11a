package org.fenrenex.android.test;

/**
 * A scenario that a ScenarioRunner plays on its own thread. run() drives the game through the
 * runner until it is done or stop() is called.
 */
public abstract class Scenario {
    private ScenarioRunner runner;

    private volatile boolean stopped;

    /** Called by the runner before run() */
    public void setRunner(ScenarioRunner runner) {
        this.runner = runner;
    }

    public ScenarioRunner getRunner() {
        return runner;
    }

    /** Ask the scenario to end; run() returns at its next step */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Plays the scenario, called on the scenario thread */
    public abstract void run();
}
