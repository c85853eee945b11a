/*
 * A setting restricted to a list of allowed values. setValue stores a value only if the list
 * contains it. Otherwise ensureValid resets the setting to the default, or to the first choice
 * when the default is not among them.
 */
package org.fenrenex.game.option;

import java.util.ArrayList;
import java.util.List;

public class ChoiceSettingImpl<T> extends ValueSetting<T> implements ChoiceSetting<T>
{
	private final List<T> choices;
	
	private final List<T> initialChoices;

	public ChoiceSettingImpl(String name, String label, List<T> choices, T value)
	{
		super(name,label,value);
		// Copies the caller's elements into its own list, so later changes to the caller's list do
		// not alter the allowed values.
		this.choices = new ArrayList<T>();
		this.choices.addAll(choices);
		this.initialChoices = new ArrayList<T>(choices);
	}

	void ensureValid()
	{
		T defVal = getDefaultValue();
		if (choices.contains(defVal))
		{
			super.setValue(defVal);
		}
		else
		{
			// Throws when the choice list is empty, because get(0) has no element.
			super.setValue(choices.get(0));
		}
	}


    @Override
    public void setValue(T newValue)
    {
        if (!choices.contains(newValue))
        {
            // An invalid value does not keep the previous value. It resets to the default or the
            // first choice, and listeners are still notified through ValueSetting.setValue.
            ensureValid();
        }
        else
        {
            super.setValue(newValue);
        }
    }

    @Override
	public List<T> choices()
	{
		// Returns the internal list itself, so a caller that edits it changes which values
		// setValue accepts.
		return choices;
	}
}
