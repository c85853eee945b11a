package org.fenrenex.marked;

/**
 * An interface for a special kind of task executor which runs marked
 * {@link Runnable}s.
 * 
 * 
 */
public interface MarkedLifecycle extends MarkedExecutor {

	/**
	 * Adds stepwise running and start and stop control to a marked executor.
	 */
	void runNext();

	void clear();

	void start();

	void stop();

}
