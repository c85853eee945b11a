/*
 * A base for game options that adds a seat count and an extras map on top of OptionsImpl. copy
 * duplicates the object through super.clone and then gives the copy its own extras map, and clone
 * simply delegates to copy. getKey joins getTypeName and describe with a hyphen. Equality and hash
 * consider only extras and seat count, and they require the exact same class.
 */
package org.fenrenex.game.option;

import java.util.HashMap;
import java.util.Map;

public abstract class GameOptionsImpl extends OptionsImpl implements Cloneable, GameOptions
{
    private static final long serialVersionUID = 7398306462679098582L;

    private Map<String, Object> extras;

    /**
     * This is what getSeatCount returns here. Subclasses may override getSeatCount and ignore this
     * field.
     */
    private int seatCount;
    
    @Override
    public Object clone()
    {
        return copy();
    }
    
    @Override
    public int getSeatCount()
    {
        return seatCount;
    }
    
    public void setSeatCount(int seatCount)
    {
        this.seatCount = seatCount;
    }
    
    @Override
    public GameOptions copy()
    {
        try
        {
            GameOptionsImpl copy = (GameOptionsImpl) super.clone();
            // A null extras map stays null in the copy. A non-null map is rebuilt so that the two
            // objects never share it.
            if (extras != null)
            {
                // Only the map is new; the values it holds are the same object references as in
                // the original.
                copy.extras = new HashMap<String, Object>();
                copy.extras.putAll(extras);
            }
            return copy;
        }
        catch(CloneNotSupportedException e)
        {
            // The checked clone exception is wrapped, so copy and clone declare no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public boolean isValid()
    {
        return true;
    }
    
    @Override
    public String getKey()
    {
        // For example, a type name "T" and a description "D" give the key "T-D".
        return getTypeName() + "-" + describe();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // A null extras map contributes 0, the same as any other null field in these hashes.
        result = prime * result + ((extras == null) ? 0 : extras.hashCode());
        result = prime * result + seatCount;
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GameOptionsImpl other = (GameOptionsImpl) obj;
        if (extras == null)
        {
            if (other.extras != null)
                return false;
        } else if (!extras.equals(other.extras))
            return false;
        if (seatCount != other.seatCount)
            return false;
        return true;
    }

}
