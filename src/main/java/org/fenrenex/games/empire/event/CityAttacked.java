/*
 * Event at a city's location describing an attack by a unit known through UnitIntel, with flags
 * for whether the city was captured and whether the attacker was destroyed. Location equality and
 * hashing come from LocationEvent and are extended here with these three fields. accept forwards
 * all four values to the visitor's onUnitSeen.
 */
package org.fenrenex.games.empire.event;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.unit.UnitIntel;

public class CityAttacked extends LocationEvent  {
    private static final long serialVersionUID = -1727085060266094904L;

    private UnitIntel attackerIntel;

    private boolean cityCaptured;
    
    private boolean attackerDestroyed;

    public CityAttacked(UnitIntel attackerIntel, Location cityLocation, boolean cityCaptured, boolean attackerDestroyed) {
        super(cityLocation);
        this.attackerIntel = attackerIntel;
        this.cityCaptured = cityCaptured;
        this.attackerDestroyed = attackerDestroyed;
    }

    /**
     * Leaves location and attackerIntel null and both flags false.
     */
    public CityAttacked() {
    }

    @Override
    public void accept(EventVisitor visitor) {
        visitor.onUnitSeen(attackerIntel, getLocation(), cityCaptured, attackerDestroyed);
    }
    
    @Override
    public int[] getUnitIds()
    {
        // Delegates to attackerIntel.getId(), so a null attackerIntel throws NullPointerException
        // here even though hashCode and equals handle null.
        return new int[] { attackerIntel.getId() };
    }

    @Override
    public String toString() {
        return "cityAttacked(" + EventFormatter.formatUnitIntel(attackerIntel) + "," + EventFormatter.formatCityLocation(getLocation()) + "," + cityCaptured
                + "," + attackerDestroyed + ")";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false; the hash starts
        // from the location hash so it agrees with super.equals.
        result = prime * result + (attackerDestroyed ? 1231 : 1237);
        result = prime * result + ((attackerIntel == null) ? 0 : attackerIntel.hashCode());
        result = prime * result + (cityCaptured ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // super.equals has already rejected null and other classes, so the cast below cannot fail.
        if (getClass() != obj.getClass())
            return false;
        final CityAttacked other = (CityAttacked) obj;
        if (attackerDestroyed != other.attackerDestroyed)
            return false;
        if (attackerIntel == null)
        {
            if (other.attackerIntel != null)
                return false;
        }
        else if (!attackerIntel.equals(other.attackerIntel))
            return false;
        if (cityCaptured != other.cityCaptured)
            return false;
        return true;
    }
}
