/*
 * Game event that holds a listener list and fires each event through the list's proxy, with itself
 * as the source.
 */
package org.fenrenex.game.listener;

import org.fenrenex.event.PriorityListenerList;

public abstract class EventDispatcher extends GameEvent {
	private final PriorityListenerList<GameEventListener> listeners = new PriorityListenerList<GameEventListener>(
			GameEventListener.class);
	
	public void fire(ListenerAdapter event) {
		listeners.getProxy().onEvent(this, event);
	}
}
