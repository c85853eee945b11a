package org.fenrenex.event;

/**
 * A listener that carries its own id, which {@link PriorityListenerList} uses as its priority.
 */
public interface Identified {

	int getId();
}
