package org.fenrenex.game.handler;

/**
 * The per-seat handler that plays or shows the game for one player.
 */
public interface GameHandler {
	void dispose();
}
