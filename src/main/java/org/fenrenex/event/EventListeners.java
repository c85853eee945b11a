package org.fenrenex.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the handles of several registrations so they can be removed together.
 */
public class EventListeners {

	private final List<Handle> handles = new ArrayList<Handle>();

	public void add(Handle handle) {
		handles.add(handle);
	}

	/**
	 * Removes every handle added so far, then forgets them.
	 */
	public void removeAll() {
		for (Handle handle : handles) {
			handle.remove();
		}
		handles.clear();
	}
}
