/*
 * A spec for a game with one fixed variant. createOptions builds SingleVariantOptions from the
 * variant's own seat count when no options class was given. Otherwise it instantiates that class
 * reflectively and sets the variant on it. The spec exposes no settings, so applyTo and readFrom
 * change nothing.
 */
package org.fenrenex.game.option;

import java.util.Collections;
import java.util.List;

import org.fenrenex.game.GameId;
import org.fenrenex.game.SeatCounted;

/**
 * A variant specs with only a single variant. Used to create
 * a {@link VariantOptions} instance.
 *
 * @param <V> the variant type
 */
public class SingleVariantSpec<V extends Enum<V> & GameId & SeatCounted> implements VariantSpec
{
	private final V variant;
	
	/**
	 * A null value selects the SingleVariantOptions path in createOptions.
	 */
	private Class<? extends VariantOptions> optionsClass;

	public SingleVariantSpec(V theVariant)
	{
	    // Delegates with a null options class, which makes createOptions use SingleVariantOptions.
	    this(theVariant, null);
	}
	
	public SingleVariantSpec(V theVariant, Class<? extends VariantOptions> optionsClass)
	{
		variant = theVariant;
		this.optionsClass = optionsClass;
	}

	@Override
	public OptionsHolder createOptions()
	{
	    if (optionsClass == null)
	    {
	        return new SingleVariantOptions(variant.getSeatCount(), variant);
	    }
	    
	    try
	    {
	        // The options class needs an accessible no-arg constructor. Failures are rethrown as
	        // unchecked RuntimeExceptions.
	        VariantOptions options = optionsClass.newInstance();
	        options.setVariant(variant);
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
		// Collections.emptyList is immutable, so callers cannot add settings to it.
		return Collections.emptyList();
	}

	@Override
	public void applyTo(OptionsHolder options)
	{
		// No settings
	}

	@Override
	public void readFrom(OptionsHolder options)
	{
		// No settings
	}
}
