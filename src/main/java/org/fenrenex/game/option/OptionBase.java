/*
 * A named option with a fixed name and label and its own priority listener list of OptionKey
 * subscribers. Value changes reach subscribers through notifyListeners.
 */
package org.fenrenex.game.option;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;

public abstract class OptionBase implements Named
{
	private final String name;
	
	private final String label;
	
	private final PriorityListenerList<OptionKey> listeners;

	public OptionBase(String name, String label)
	{
		this.name = name;
		this.label = label;
		listeners = new PriorityListenerList<OptionKey>(OptionKey.class);
	}

	/**
	 * This inherited method is what satisfies ChoiceSetting.addListener for ChoiceSettingImpl. The
	 * returned Handle comes straight from the listener list.
	 */
	public Handle addListener(OptionKey key)
	{
		return listeners.subscribe(key);
	}
	
	/**
	 * Calls onSettingChanged on every subscriber through the list's proxy.
	 */
	public void notifyListeners()
	{
		listeners.getProxy().onSettingChanged();
	}
	
	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getLabel()
	{
		return label;
	}
}
