/*
 * Game event subtype with no members of its own, passed as the fired event.
 */
package org.fenrenex.game.listener;

public class ListenerAdapter extends GameEvent {
}
