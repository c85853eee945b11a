/*
 * Callback that receives both the firing dispatcher and the fired event.
 */
package org.fenrenex.game.listener;

public interface GameEventListener {

	void onEvent(EventDispatcher source, ListenerAdapter event);

}
