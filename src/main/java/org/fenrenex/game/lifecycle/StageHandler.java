package org.fenrenex.game.lifecycle;

/**
 * Notified when the stage handler of a model is started and stopped.
 */
public interface StageHandler
{
	void start();

	void stop();
}
