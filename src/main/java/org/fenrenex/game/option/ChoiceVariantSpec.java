/*
 * A variant spec that lets the user pick one enum variant through a single setting named "basic"
 * with label "variant". createOptions instantiates the options class by reflection and sets the
 * default variant on it. applyTo copies the setting's current value into a holder. readFrom copies
 * the holder's variant back into the setting, where a variant missing from the choices falls back
 * to the default.
 */
package org.fenrenex.game.option;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.game.GameId;
import org.fenrenex.game.SeatCounted;

@SuppressWarnings({
        "rawtypes", "unchecked"
})
public class ChoiceVariantSpec<V extends Enum<V> & GameId & SeatCounted> implements VariantSpec
{
	private final Class<? extends VariantOptions<V>> variantClass;
	
	private final V defaultVariant;

	private final ChoiceSetting<V> choiceSetting;
	
	@SuppressWarnings("unchecked")
	public ChoiceVariantSpec(Class<? extends VariantOptions<V>> optionsclass, List<V> choices, V defaultVariant)
	{
		this.variantClass = optionsclass;
		this.defaultVariant = defaultVariant;
		// The raw List cast bypasses generic checks; the choices are copied into the setting.
		choiceSetting = new ChoiceSettingImpl<V>("basic", "variant", (List)choices, defaultVariant);
	}
	
	@Override
	public OptionsHolder createOptions()
	{
		try
        {
        	// Class.newInstance needs an accessible no-arg constructor. Instantiation or access
        	// failures are rethrown as unchecked RuntimeExceptions.
        	VariantOptions options = variantClass.newInstance();
        	options.setVariant(defaultVariant);
        	return options;
        }
        catch (InstantiationException e)
        {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
	}
	
	@Override
	public List<Named> getSettings()
	{
	    // A fresh list is built on each call, but it always holds the same setting object.
	    List<Named> settings = new ArrayList<Named>();
	    settings.add(choiceSetting);
	    return settings;
	}

	@Override
	public void applyTo(OptionsHolder options)
	{
		((VariantOptions) options).setVariant(choiceSetting.getValue());
	}

	@Override
	public void readFrom(OptionsHolder options) 
	{
		V variant = (V) ((VariantOptions) options).getVariant();
		((ChoiceSetting<V>) choiceSetting).setValue(variant);
	}

}
