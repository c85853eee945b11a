package org.fenrenex.game.lifecycle;

import org.fenrenex.game.move.PlayerMove;

/**
 * Notified of the events of one seat: model activation, moves of the seat, seat start and stop,
 * stage handler start and stop, and the activity of the seat. Each method does nothing unless a
 * listener overrides it.
 */
public interface LifecycleListener
{
	default void modelActivated()
	{
	}

	default void modelDeactivated()
	{
	}

	default void moveMade(PlayerMove move)
	{
	}

	default void seatStopped()
	{
	}

	default void seatStarted()
	{
	}

	default void stageHandlerStarted()
	{
	}

	default void stageHandlerStopped()
	{
	}

	default void activityStarted()
	{
	}

	default void activityEnded()
	{
	}
}
