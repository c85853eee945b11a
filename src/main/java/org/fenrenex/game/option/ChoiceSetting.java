package org.fenrenex.game.option;

import java.util.List;

/**
 * A setting whose value is meant to be one of a fixed list.
 */
public interface ChoiceSetting<T> extends Setting<T>
{
	/**
	 * Returns the possible options for this setting.
	 */
	List<T> choices();
}
