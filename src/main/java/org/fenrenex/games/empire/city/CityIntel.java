/*
 * Holds what a player knows about a discovered city: its location, whether it is a port, and its
 * owner as an int, exposed through Locatable and Owned. Unlike City, it carries no production
 * queue, progress or units.
 */
package org.fenrenex.games.empire.city;

import java.io.Serializable;

import org.fenrenex.games.empire.Owned;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Locatable;

/**
 * Contains information about a discovered city. The following information is known:
 * <ul>
 * <li>Location</li>
 * <li>Port or City</li>
 * <li>Owner</li>
 * </ul>
 */
public class CityIntel implements Serializable, Locatable, Owned
{
    private static final long serialVersionUID = -7093639481966153926L;

    private CityInfo info;
    
    private Location location;
    
    // true for port, false for city
    private boolean port;
    
    private int owner;

    public CityIntel(Location location, boolean port)
    {
        this.location = location;
        this.port = port;
        // Owner starts at -1 until setOwner is called.
        this.owner = -1;
    }

    /**
     * Leaves location null, port false and owner 0.
     */
    public CityIntel()
    {
    }

    @Override
    public Location getLocation()
    {
        return location;
    }
    
    @Override
    public int getOwner()
    {
        return owner;
    }

    public void setOwner(int owner)
    {
        this.owner = owner;
    }

    public boolean isPort()
    {
        return port;
    }

    @Override
    public String toString()
    {
        return "CityIntel[location=" + location + ", port=" + port + ", owner=" + owner + "]";
    }
}
