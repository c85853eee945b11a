/*
 * Abstract base for events tied to one map Location. It stores the location and supplies hashCode
 * and equals over it; subclasses extend both by calling super and then comparing their own fields.
 */
package org.fenrenex.games.empire.event;

import org.fenrenex.games.empire.geometry.Location;

public abstract class LocationEvent implements EmpireEvent
{
    private static final long serialVersionUID = 7709539604722795014L;

    private Location location;

    public LocationEvent(Location location)
    {
        this.location = location;
    }

    /**
     * Leaves location null; equals and hashCode treat null as an ordinary value.
     */
    public LocationEvent()
    {
    }

    public Location getLocation()
    {
        return location;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((location == null) ? 0 : location.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes keeps an instance of one subclass from equalling an instance of
        // another subclass at the same location.
        if (getClass() != obj.getClass())
            return false;
        final LocationEvent other = (LocationEvent) obj;
        if (location == null)
        {
            if (other.location != null)
                return false;
        }
        else if (!location.equals(other.location))
            return false;
        return true;
    }
}
