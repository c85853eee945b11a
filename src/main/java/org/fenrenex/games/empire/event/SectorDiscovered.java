/*
 * Event reporting that a map sector's Terrain became known at a location; accept passes the
 * location and terrain to the visitor's onTerrainSeen.
 */
package org.fenrenex.games.empire.event;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.world.Terrain;

public class SectorDiscovered extends LocationEvent  {
    private static final long serialVersionUID = 3968028432579150985L;

    private Terrain terrain;
    
    public SectorDiscovered(Location location, Terrain terrain) {
        super(location);
        this.terrain = terrain;
    }

    /**
     * No-arg form leaves location and terrain null.
     */
    public SectorDiscovered() {
    }
    
    @Override
    public void accept(EventVisitor visitor) {
        visitor.onTerrainSeen(getLocation(), terrain);
    }

    @Override
    public int[] getUnitIds()
    {
        // Returns an empty array, not null, since no unit is involved.
        return new int[0];
    }

    @Override
    public String toString() {
        return "discovered(" + EventFormatter.formatLocation(getLocation()) + ","  + terrain + ")";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // A null terrain hashes as 0; equals compares terrain with !=.
        result = prime * result + ((terrain == null) ? 0 : terrain.hashCode());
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
        final SectorDiscovered other = (SectorDiscovered) obj;
        if (terrain != other.terrain)
            return false;
        return true;
    }
}
