package org.fenrenex.game.option;

/**
 * A named option that holds a value.
 */
public interface Setting<T> extends Named
{
	T getValue();

	void setValue(T value);
}
