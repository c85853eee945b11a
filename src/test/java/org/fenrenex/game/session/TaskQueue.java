package org.fenrenex.game.session;

import java.util.function.BooleanSupplier;

import org.fenrenex.marked.MarkedExecutor;
import org.fenrenex.marked.MarkedScheduler;

/**
 * A session's task queue that the test runs by hand.
 */
public class TaskQueue implements MarkedExecutor {
    private final MarkedScheduler scheduler = new MarkedScheduler();

    @Override
    public void execute(Runnable command) {
        scheduler.enqueueMarked(command, null);
    }

    @Override
    public void executeMarked(Runnable runnable, String mark) {
        scheduler.enqueueMarked(runnable, mark);
    }

    @Override
    public void executeWithMarkers(String mark, Runnable runFirst, Runnable runSecond) {
        scheduler.addWaiter(mark, runFirst, runSecond);
    }

    /** Runs queued tasks while the condition holds, at most max of them. */
    public void drain(int max, BooleanSupplier condition) {
        for (int n = 0; n < max && !scheduler.isEmpty() && condition.getAsBoolean(); n++)
            scheduler.runNext();
    }

    /** Runs queued tasks until none is left. */
    public void drain() {
        while (!scheduler.isEmpty())
            scheduler.runNext();
    }
}
