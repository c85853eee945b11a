/*
 * Game options whose seat count, game id and description all come from a single enum variant.
 * setVariant must be called before getSeatCount or getGameId, because both dereference the
 * variant. Equality and hash add the variant to the base class's extras and seat count.
 */
package org.fenrenex.game.option;

import org.fenrenex.game.GameId;
import org.fenrenex.game.SeatCounted;

public class VariantOptions<V extends Enum<V> &GameId & SeatCounted> extends GameOptionsImpl
{
    private static final long serialVersionUID = -7783469328022863353L;
    
    private V variant;

    @Override
    public int getSeatCount()
    {
        // Overrides the inherited seat count, so a value stored with setSeatCount is not returned
        // here.
        return variant.getSeatCount();
    }

	public V getVariant()
	{
		return variant;
	}

	public void setVariant(V variant)
	{
		this.variant = variant;
	}

	@Override
	public long getGameId()
	{
		return variant.getId();
	}

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "GameOptions[variant=" + variant + "]";
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Starts from the base hash over extras and seat count, then mixes in the variant.
        int result = super.hashCode();
        result = prime * result + ((variant == null) ? 0 : variant.hashCode());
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
        // The base equals already returns false for null or for a different exact class before the
        // variant is compared.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        VariantOptions other = (VariantOptions) obj;
        if (variant == null)
        {
            if (other.variant != null)
                return false;
        } else if (!variant.equals(other.variant))
            return false;
        return true;
    }

    @Override
    public String describe()
    {
        // String.valueOf yields "null" when no variant is set, and getKey then includes that text.
        return String.valueOf(variant);
    }
}
