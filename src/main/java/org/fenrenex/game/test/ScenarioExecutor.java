/*
 * Runs queued tasks on its own daemon thread, with the marked scheduler serving as both task queue
 * and lock. Callers pause and resume the loop through a counter, and runEvents blocks a caller
 * until a sync task it queues has run on that thread.
 */
package org.fenrenex.game.test;

import org.fenrenex.marked.MarkedLifecycle;
import org.fenrenex.marked.MarkedScheduler;
import org.fenrenex.util.ExceptionPrinter;

/**
 * Single-threaded executor for test scenarios.
 */
public class ScenarioExecutor implements Runnable, MarkedLifecycle {

    private final MarkedScheduler scheduler = new MarkedScheduler();

    private boolean running = true;

    private final Thread thread;

    /**
     * Net pause calls minus resume calls; the loop stays blocked while this is above zero.
     */
    private int busyCount;

    /**
     * Set only while the loop is blocked on this monitor, so resume notifies only when the loop is
     * actually waiting.
     */
    private boolean waiting;

    public ScenarioExecutor() {
        this.thread = new Thread(this, "ScenarioExecutor");
        // Daemon, so the thread does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void execute(Runnable task) {
        executeMarked(task, null);
    }

    @Override
    public void executeMarked(Runnable task, String marker) {
        synchronized (scheduler) {
            scheduler.enqueueMarked(task, marker);
            // Wakes the loop if it is waiting on an empty scheduler.
            scheduler.notify();
        }
    }

    @Override
    public void executeWithMarkers(String duringMarker, Runnable onSuccess, Runnable onFailure) {
        synchronized (scheduler) {
            scheduler.addWaiter(duringMarker, onSuccess, onFailure);
        }
    }

    @Override
    public void runEvents() {
        // On the event thread the sync task could never run while this thread waited, so the call
        // would hang.
        if (thread == Thread.currentThread()) {
            throw new RuntimeException(
                    "runEvents cannot be called from the event thread!");
        }

        final Object lock = new Object();
        final long timestamp = System.currentTimeMillis();
        // The lock is held from before queueing until wait releases it, so the task's notify
        // cannot come before the wait starts.
        synchronized (lock) {
            execute(new Runnable() {

                @Override
                public void run() {
                    synchronized (lock) {
                        lock.notify();
                    }
                }

                @Override
                public String toString() {
                    return "SYNC TASK " + timestamp;
                }
            });
            try {
                lock.wait();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Event loop: pauses while busy, otherwise waits for and runs the next scheduled task.
    @Override
    public void run() {
        while (running) {
            synchronized (this) {
                if (hasPendingWork()) {
                    waiting = true;
                    try {
                        this.wait();
                        waiting = false;
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            synchronized (scheduler) {
                if (scheduler.isEmpty()) {
                    try {
                        scheduler.wait();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                try {
                    scheduler.runNext();
                } catch (Exception e) {
                    // A failing task is printed and rethrown, which ends the event thread.
                    ExceptionPrinter.printTrace(e);
                  throw new RuntimeException(e);
                }
            }
        }
    }

    public boolean hasPendingWork() {
        return busyCount > 0;
    }

    @Override
    public synchronized void pause() {
        busyCount++;
    }

    @Override
    public synchronized void resume() {
        busyCount--;
        // Example: two pause calls then one resume leave the count at 1, so the loop stays paused
        // until the second resume.
        if (busyCount == 0) {
            if (waiting) {
                notify();
            }
        }
    }

    @Override
    public void reset() {
        synchronized (scheduler) {
            // Holds the scheduler lock, which the loop also holds while running a task, so
            // clearing never overlaps a running task.
            scheduler.clear();
        }
    }
}
