package org.fenrenex.game.option;

import java.util.List;

import org.fenrenex.event.Handle;

/**
 * A setting whose value is meant to be one of a fixed list.
 */
public interface ChoiceSetting<T> extends Setting<T>
{
	/**
	 * Returns the possible options for this setting.
	 */
	List<T> choices();

	Handle addListener(OptionKey key);
}
