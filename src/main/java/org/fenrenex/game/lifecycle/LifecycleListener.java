package org.fenrenex.game.lifecycle;

import org.fenrenex.game.move.PlayerMove;

/**
 * Notified of the events of one seat: model activation, moves of the seat, seat start and stop,
 * stage handler start and stop, and the activity of the seat.
 */
public interface LifecycleListener
{
	void modelActivated();

	void modelDeactivated();

	void moveMade(PlayerMove move);

	void seatStopped();

	void seatStarted();

	void stageHandlerStarted();

	void stageHandlerStopped();

	void activityStarted();

	void activityEnded();
}
