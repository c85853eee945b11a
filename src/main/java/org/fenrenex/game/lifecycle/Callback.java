package org.fenrenex.game.lifecycle;

/**
 * Called back without arguments.
 */
public interface Callback
{
	void call();
}
