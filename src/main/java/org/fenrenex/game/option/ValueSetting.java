/*
 * A mutable setting that holds its current value and the value it started with. Every setValue
 * stores the new value and then notifies listeners.
 */
package org.fenrenex.game.option;

public class ValueSetting<T> extends OptionBase implements Setting<T>
{
	private T value;

	private final T defaultValue;
	
	public ValueSetting(String name, String label, T value)
	{
		super(name,label);
		this.value = value;
		// The default is fixed at construction, and later setValue calls never change it.
		this.defaultValue = value;
	}


	@Override
	public T getValue()
	{
		return value;
	}

	@Override
	public void setValue(T newValue)
	{
		value = newValue;
		notifyListeners();
	}

    public T getDefaultValue()
    {
        return defaultValue;
    }
}
