package org.fenrenex.game.listener;

/**
 * Base of the game event types.
 */
public class GameEvent {
}
