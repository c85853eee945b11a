package org.fenrenex.game.lifecycle;

/**
 * The direction of a stage transition.
 */
public enum Transition
{
	START,
	END
}
