/*
 * Event naming one unit by id; accept passes the id to the visitor's onCityRemoved, and getUnitIds
 * reports it.
 */
package org.fenrenex.games.empire.event;

public class CityEntered implements EmpireEvent {
    private static final long serialVersionUID = 8192877808545743551L;

    private int unitId;
    
    public CityEntered(int unitId) {
        this.unitId = unitId;
    }
    
    /**
     * No-arg form leaves unitId 0.
     */
    public CityEntered() {
    }
    
    @Override
    public int[] getUnitIds()
    {
        // Builds a new one-element array on each call.
        return new int[] { unitId };
    }

    @Override
    public void accept(EventVisitor visitor) {
        visitor.onCityRemoved(unitId);
    }

    @Override
    public String toString() {
        return "cityEntered(" + EventFormatter.formatUnitId(unitId) + ")";
    }

    @Override
    public int hashCode()
    {
        // Hashes only unitId, the single field equals compares, so any two events for the same
        // unit are equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + unitId;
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
        final CityEntered other = (CityEntered) obj;
        if (unitId != other.unitId)
            return false;
        return true;
    }
}
