package org.fenrenex.marked;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * A helper class that keeps a queue of {@link MarkedRunnable}s and a map of
 * runnables to run around the items that carry a given marker.
 * 
 * It does not do any locking.
 * 
 */
public class MarkedScheduler {

	/**
	 * The queue that contains the marked runnables waiting to be executed.
	 */
	private final Queue<MarkedRunnable> queue = new LinkedList<MarkedRunnable>();

	/**
	 * A pair of runnables to be run right before and right after a marked
	 * {@link Runnable}.
	 * 
	 * 
	 */
	public class MarkedPair {

		/**
		 * A second runnable.
		 */
		private final Runnable second;

		/**
		 * A first runnable.
		 */
		private final Runnable first;

		/**
		 * Standard constructor.
		 * 
		 * @param first
		 *            The first runnable.
		 * @param second
		 *            The second runnable.
		 */
		public MarkedPair(Runnable first, Runnable second) {
			this.second = second;
			this.first = first;
		}

		/**
		 * Run the first runnable.
		 */
		public void runFirst() {
			// Either half may be null, because addWaiter passes its arguments through unchecked; a
			// missing half is simply skipped.
			if (first != null) {
				first.run();
			}
		}

		/**
		 * Run the second runnable.
		 */
		public void runSecond() {
			if (second != null) {
				second.run();
			}
		}

	}

	/**
	 * A map that binds each marker to a list of invocation surroundings to
	 * execute during the invocation of the marked item.
	 */
	private final Map<String, List<MarkedPair>> waiters = new HashMap<String, List<MarkedPair>>();

	/**
	 * The class representing an enqueued runnable marked with a {@link String}
	 * label.
	 * 
	 * 
	 */
	public class MarkedRunnable {

		/**
		 * A runnable.
		 */
		private final Runnable runnable;

		/**
		 * A mark, possibly null.
		 */
		private final String mark;

		/**
		 * The standard constructor. Does not check for nullity.
		 * 
		 * @param runnable
		 *            A runnable, assumed to be not null.
		 * @param mark
		 *            A string mark, possibly null.
		 */
		public MarkedRunnable(Runnable runnable, String mark) {
			this.runnable = runnable;
			this.mark = mark;
		}

		/**
		 * Run this runnable.
		 */
		public void run() {
			runnable.run();
		}

		/**
		 * Getter for the mark.
		 * 
		 * @return The current mark, possibly null.
		 */
		public String getMark() {
			return mark;
		}

		@Override
		public String toString() {
			return "MarkedRunnable[runnable=" + runnable + ", mark=" + mark
					+ "]";
		}

	}

	/**
	 * Adds a new {@link MarkedRunnable} to the queue.
	 * 
	 * @param runnable
	 *            Some runnable.
	 * @param mark
	 *            A string mark, possibly null.
	 */
	public void enqueueMarked(Runnable runnable, String mark) {
		// The runnable is not checked here, so a null one fails only when runNext reaches it.
		queue.offer(new MarkedRunnable(runnable, mark));
	}

	/**
	 * Register a pair of runnables that must run right before and right after
	 * another marked runnable.
	 * 
	 * @param mark
	 *            A string mark.
	 * @param runFirst
	 *            A runnable, possibly null.
	 * @param runSecond
	 *            Another runnable, possibly null.
	 */
	public void addWaiter(String mark, Runnable runFirst, Runnable runSecond) {
		// Pairs for a mark accumulate and are never removed, so every registered pair wraps each
		// later item with that mark.
		List<MarkedPair> list = waiters.get(mark);
		if (list == null) {
			list = new ArrayList<MarkedPair>();
			waiters.put(mark, list);
		}
		list.add(new MarkedPair(runFirst, runSecond));
	}

	/**
	 * Check if there is another entry in the queue left for processing.
	 * 
	 * @return True iff the queue is empty.
	 */
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	/**
	 * Run the currently first entry in the queue, if there is any entry
	 * remaining.
	 */
	public void runNext() {
		// On an empty queue this does nothing.
		if (!queue.isEmpty()) {
			// The item is dequeued before it runs, so if it throws it is gone and the second
			// halves of its pairs are not run.
			MarkedRunnable r = queue.remove();
			String mark = r.getMark();
			// A null mark is never looked up in the waiters map.
			if (mark == null) {
				// not tracked
				r.run();
			} else {
				List<MarkedPair> list = waiters.get(mark);
				if (list == null) {
					// still nothing of interest
					r.run();
				} else {
					// run the waiters
					for (MarkedPair pair : list) {
						// Every first half runs in registration order before the item, and every
						// second half runs afterwards in the same order, not reversed.
						pair.runFirst();
					}

					// run the marked runnable
					r.run();

					// run the waiters
					for (MarkedPair pair : list) {
						pair.runSecond();
					}

				}
			}
		}
	}

	/**
	 * Clear all queued elements.
	 */
	public void clear() {
		// Only pending items are dropped; registered waiters stay.
		queue.clear();
	}

	@Override
	public String toString() {
		return "MarkedScheduler[" + queue + "]";
	}

}
