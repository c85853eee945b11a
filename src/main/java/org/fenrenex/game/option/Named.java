package org.fenrenex.game.option;

/**
 * An option known by its name, with a label to show it under.
 */
public interface Named
{
	String getName();

	String getLabel();
}
