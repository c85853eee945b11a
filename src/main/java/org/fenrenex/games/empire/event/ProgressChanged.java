/*
 * Event reporting a city's float build progress at a location; accept hands both values to the
 * visitor's onResourceLevel.
 */
package org.fenrenex.games.empire.event;

import org.fenrenex.games.empire.geometry.Location;

public class ProgressChanged extends LocationEvent
{
    private static final long serialVersionUID = 322686314955777718L;

    private float progress;

    public ProgressChanged(Location location, float progress)
    {
        super(location);
        this.progress = progress;
    }

    public ProgressChanged()
    {
    }

    @Override
    public int[] getUnitIds()
    {
        // Returns an empty, non-null array because no unit is involved.
        return new int[0];
    }

    @Override
    public void accept(EventVisitor visitor)
    {
        visitor.onResourceLevel(getLocation(), progress);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // floatToIntBits yields equal hashes for exactly the values equals treats as equal.
        result = prime * result + Float.floatToIntBits(progress);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ProgressChanged other = (ProgressChanged) obj;
        // Bit comparison makes NaN equal to NaN while 0.0 and -0.0 differ, unlike ==.
        if (Float.floatToIntBits(progress) != Float.floatToIntBits(other.progress))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        // Prints only progress, not the location.
        return "ProgressChanged [progress=" + progress + "]";
    }

    

}
