package org.fenrenex.game.option;

import java.io.Serializable;

/**
 * Base class of option sets. The type name tells the option sets of different games apart.
 */
public abstract class OptionsImpl implements Serializable
{
    private static final long serialVersionUID = -3361085227049385246L;

    public String getTypeName()
    {
        return getClass().getSimpleName();
    }
}
