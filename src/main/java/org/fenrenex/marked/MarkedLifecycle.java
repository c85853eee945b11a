package org.fenrenex.marked;

import org.fenrenex.util.ActivityCounter;

/**
 * An interface for a special kind of task executor which runs marked
 * {@link Runnable}s.
 * 
 * 
 */
public interface MarkedLifecycle extends MarkedExecutor, ActivityCounter {

	/**
	 * Adds stepwise running and start and stop control to a marked executor.
	 */
	void runEvents();

	void reset();

	void resume();

	void pause();

	/**
	 * Counting an activity pauses the executor until the activity ends.
	 */
	@Override
	default void increment() {
		pause();
	}

	@Override
	default void decrement() {
		resume();
	}

}
