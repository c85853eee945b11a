package org.fenrenex.game.lifecycle;

/**
 * Notified of every start and end of a stage.
 */
public interface StageListener
{
	void stageTransition(StageTransition stageTransition);
}
