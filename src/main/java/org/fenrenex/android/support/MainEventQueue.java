/*
 * Runs queued tasks one at a time on the main looper. execute and executeMarked add a task to a
 * MarkedScheduler and post this object to a Handler, and each run() takes one task, then posts
 * again while tasks remain. pause and resume may only be called on the main thread; they keep a
 * nesting counter, and no new posts happen while it is above zero. runEvents lets another thread
 * block until its own sync task has run. reset wakes any such waiters, empties the queue and
 * clears the pause count.
 */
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

    /**
     * Nesting count of pause calls. Posting stops while it is above zero, and the resume that
     * brings it back to zero starts draining again.
     */
    private int pauseDepth;

    /**
     * True while a post of this runnable is pending, so the handler holds at most one post at a
     * time.
     */
    private boolean drainScheduled;

    /**
     * reset replaces this object, so a thread waiting in runEvents can tell it was released by
     * reset and not by its own task.
     */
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

    private void scheduleDrain() {
        // Each post runs only one task, so a queue of three tasks takes three posts, each one
        // scheduled by the run before it.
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
        // A resume with no matching pause prints a warning and leaves the count at zero instead of
        // letting it go negative.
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
        // The flag is cleared before scheduleDrain so that a new post can happen when tasks
        // remain. Because run and execute lock the same monitor, an execute on another thread
        // cannot post in between.
        taskQueue.runNext();
        drainScheduled = false;
        scheduleDrain();
    }

    /**
     * Queues a marker task and blocks the calling thread until it has run.
     */
    @Override
    public void runEvents() {
        if (handler.getLooper().getThread() == Thread
            .currentThread()) {
            throw new RuntimeException(
                "runEvents cannot be called from the main event thread!");
        }
        final long startTime = System.currentTimeMillis();
        // The sync task sets its own flag under the lock, so a notify that comes before wait
        // starts is not lost, and a wake meant for another caller is ignored.
        final Object waitLock = lock;
        final boolean[] done = new boolean[1];
        execute(new Runnable() {

            @Override
            public void run() {
                synchronized (waitLock) {
                    done[0] = true;
                    waitLock.notifyAll();
                }
            }

            @Override
            public String toString() {
                return "SYNC TASK: " + startTime;
            }

        });
        synchronized (waitLock) {
            try {
                // The loop ends when the task has run, or when reset has swapped the lock and
                // notified the old object.
                while (!done[0] && lock == waitLock) {
                    waitLock.wait();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public synchronized void reset() {
        // The old lock is notified before the queue is cleared. Threads blocked in runEvents then
        // return, even though their sync task will never run.
        Object oldLock = lock;
        lock = new Object();
        synchronized (oldLock) {
            oldLock.notifyAll();
        }
        taskQueue.clear();
        pauseDepth = 0;
    }

}
