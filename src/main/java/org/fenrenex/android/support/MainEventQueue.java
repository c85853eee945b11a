package org.fenrenex.android.support;

import android.os.Handler;
import android.os.Looper;

import org.fenrenex.logging.Logger;
import org.fenrenex.marked.MarkedLifecycle;
import org.fenrenex.marked.MarkedScheduler;

/**
 * An event queue whose tasks run on the main thread. The queue can be paused
 * and resumed; pauses nest.
 */
public class MainEventQueue implements Runnable, MarkedLifecycle {

    private static final Logger log = Logger.getLogger(MainEventQueue.class);

    private final Handler handler;

    private final MarkedScheduler taskQueue;

    private final boolean mainThreadOnly = false;

    private int pauseDepth;

    private boolean drainScheduled;

    private Object lock = new Object();

    public MainEventQueue() {
        this.taskQueue = new MarkedScheduler();
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void executeWithMarkers(String waitId, Runnable task,
            Runnable resumeTask) {
        taskQueue.addWaiter(waitId, task, resumeTask);
    }

    public boolean isIdle() {
        // Counts as idle while paused, even with tasks queued, because nothing runs until the
        // matching resume.
        return pauseDepth > 0 || taskQueue.isEmpty();
    }

    @Override
    public synchronized void execute(final Runnable task) {
        taskQueue.enqueueMarked(task, null);
        scheduleDrain();
    }

    @Override
    public synchronized void executeMarked(final Runnable task, String markerId) {
        taskQueue.enqueueMarked(task, markerId);
        scheduleDrain();
    }

    /**
     * At most one drain post is outstanding at a time, so repeated enqueues do not flood the main
     * looper. Nothing is posted while paused or empty; resume and run check again.
     */
    private void scheduleDrain() {
        if (!drainScheduled && pauseDepth == 0 && !taskQueue.isEmpty()) {
            handler.post(this);
            drainScheduled = true;
        }
    }

    @Override
    public synchronized void pause() {
        if (handler.getLooper().getThread() != Thread
            .currentThread()) {
            throw new RuntimeException(
                "pause can only be called from the main event thread!");
        }
        pauseDepth++;
    }

    @Override
    public synchronized void resume() {
        if (handler.getLooper().getThread() != Thread
            .currentThread()) {
            throw new RuntimeException(
                "resume can only be called from the main event thread!");
        }
        // An unbalanced resume is clamped so the depth ends at zero instead of going negative.
        if (pauseDepth <= 0) {
            System.err.println("Warning: pause stack underflow");
            pauseDepth = 1;
        }
        pauseDepth--;
        if (pauseDepth == 0) {
            scheduleDrain();
        }
    }

    @Override
    public synchronized void run() {
        // Runs one task per post and then reposts, so other main-thread messages can run between
        // queued tasks.
        taskQueue.runNext();
        drainScheduled = false;
        scheduleDrain();
    }

    void wakeWaiter() {
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Queues a marker task and blocks the calling thread until it has run.
     */
    @Override
    public void runEvents() {
        // Waiting on the main thread would deadlock, because the sync task needs that thread to
        // run.
        if (handler.getLooper().getThread() == Thread
            .currentThread()) {
            throw new RuntimeException(
                "runEvents cannot be called from the main event thread!");
        }
        final long startTime = System.currentTimeMillis();
        // The lock is taken before queuing. The sync task's notify then cannot happen before wait
        // starts; the main thread blocks in wakeWaiter until wait releases the lock.
        synchronized (lock) {
            execute(new Runnable() {

                @Override
                public void run() {
                    wakeWaiter();
                }

                @Override
                public String toString() {
                    return "SYNC TASK: " + startTime;
                }

            });
            try {
                lock.wait();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public synchronized void reset() {
        // Wakes a thread blocked in runEvents before the queue is dropped.
        wakeWaiter();
        lock = new Object();
        taskQueue.clear();
        pauseDepth = 0;
    }

}
