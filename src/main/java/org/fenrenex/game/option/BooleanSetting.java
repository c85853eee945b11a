package org.fenrenex.game.option;

import org.fenrenex.event.Handle;

/**
 * A setting that is either on or off; its listeners are told when the value changes.
 */
public interface BooleanSetting extends ChoiceSetting<Boolean>
{
	Handle addListener(OptionKey key);
}
