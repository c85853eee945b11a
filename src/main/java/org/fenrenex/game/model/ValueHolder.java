/*
 * Generic read-only source for a single value of type T.
 */
package org.fenrenex.game.model;

public interface ValueHolder<T>
{
	T getValue();
}
