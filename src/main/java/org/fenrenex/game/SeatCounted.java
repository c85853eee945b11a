package org.fenrenex.game;

/**
 * Something that knows how many seats a game has.
 */
public interface SeatCounted {
	int getSeatCount();
}
