package org.fenrenex.marked;

import java.util.concurrent.Executor;

/**
 * A special interace for an {@link Executor} that has items marked with
 * {@link String}s.
 * 
 */
public interface MarkedExecutor extends Executor {

	/**
	 * Execute a runnable that has associated a marker. Later on in certain
	 * cases some code may need to run while items marked by particular markers
	 * run.
	 * 
	 * @param runnable
	 *            The runnable
	 * @param mark
	 *            The marker. Null validy cannot be assumed.
	 */
	void executeMarked(Runnable runnable, String mark);

	/**
	 * Prepare code to run around an other piece that has the given marker
	 * associated with it.
	 * 
	 * @param mark
	 *            The marker.
	 * @param runFirst
	 *            This runs right before the marked runnable.
	 * @param runSecond
	 *            This runs right after the marked runnable has run.
	 */
	void executeWithMarkers(String mark, Runnable runFirst, Runnable runSecond);

}
