/*
 * Event reporting that a city at a location, port or not, was taken by the player id captor.
 * accept hands location, port and captor to the visitor's onCityUpdated, and no unit ids are
 * involved.
 */
package org.fenrenex.games.empire.event;

import org.fenrenex.games.empire.geometry.Location;

public class CityCaptured extends LocationEvent  {
    private static final long serialVersionUID = -1727085060266094904L;

    private int captor;
    
    private boolean port;
    
    public CityCaptured(Location location, boolean port, int captor) {
        super(location);
        this.port = port;
        this.captor = captor;
    }

    /**
     * Leaves location null, port false and captor 0.
     */
    public CityCaptured() {
    }
    
    @Override
    public void accept(EventVisitor visitor) {
        visitor.onCityUpdated(getLocation(), port, captor);
    }

    @Override
    public int[] getUnitIds()
    {
        // Returns an empty array, never null, since no unit is involved.
        return new int[0];
    }

    @Override
    public String toString() {
        return "cityCaptured(" + EventFormatter.formatCityLocation(getLocation()) + ","  + port + "," + EventFormatter.formatPlayerId(captor) + ")";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Seeds the hash with LocationEvent's location hash so that events equal under
        // super.equals plus these fields hash alike.
        int result = super.hashCode();
        result = prime * result + captor;
        result = prime * result + (port ? 1231 : 1237);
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
        final CityCaptured other = (CityCaptured) obj;
        if (captor != other.captor)
            return false;
        if (port != other.port)
            return false;
        return true;
    }
}
