package org.fenrenex.game.model;

/**
 * Told when the controllers of a model are started.
 */
public interface StartListener
{
	void onStart();
}
