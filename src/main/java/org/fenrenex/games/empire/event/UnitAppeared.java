/*
 * Event reporting that a unit became visible, carrying its UnitIntel; accept hands the intel to
 * the visitor's onUnitDiscovered, and getUnitIds reports its id.
 */
package org.fenrenex.games.empire.event;

import org.fenrenex.games.empire.unit.UnitIntel;

public class UnitAppeared implements EmpireEvent
{
    private static final long serialVersionUID = -3897293158430599075L;

    private UnitIntel unitIntel;

    public UnitAppeared(UnitIntel unitIntel)
    {
        this.unitIntel = unitIntel;
    }

    /**
     * Leaves unitIntel null.
     */
    public UnitAppeared()
    {
    }

    @Override
    public void accept(EventVisitor visitor)
    {
        visitor.onUnitDiscovered(unitIntel);
    }

    @Override
    public int[] getUnitIds()
    {
        // Reads the id from unitIntel, so a null unitIntel throws NullPointerException here,
        // although hashCode and equals accept null.
        return new int[] { unitIntel.getId() };
    }

    @Override
    public String toString()
    {
        return "appeared(" + EventFormatter.formatUnitIntel(unitIntel) + ")";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((unitIntel == null) ? 0 : unitIntel.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final UnitAppeared other = (UnitAppeared) obj;
        // Two null intels are equal; otherwise UnitIntel.equals decides.
        if (unitIntel == null)
        {
            if (other.unitIntel != null)
                return false;
        }
        else if (!unitIntel.equals(other.unitIntel))
            return false;
        return true;
    }

}
