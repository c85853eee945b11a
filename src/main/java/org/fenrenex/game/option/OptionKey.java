package org.fenrenex.game.option;

/**
 * Listens to an option and is told when its value changes.
 */
public interface OptionKey
{
	void onSettingChanged();
}
