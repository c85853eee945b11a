package org.fenrenex.game;

/**
 * Identifies one variant of a game. The variants of a game share the high bits of their ids.
 */
public interface GameId {
	long getId();

	int getPlayerCount();
}
