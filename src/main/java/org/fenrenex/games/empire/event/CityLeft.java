/*
 * Event naming one unit by id; accept hands the id to the visitor's onUnitRevealed, and getUnitIds
 * reports it.
 */
package org.fenrenex.games.empire.event;

public class CityLeft implements EmpireEvent {
    private static final long serialVersionUID = 1770549582028808276L;

    private int unitId;
    
    public CityLeft(int unitId) {
        this.unitId = unitId;
    }
    
    /**
     * No-arg form leaves unitId 0.
     */
    public CityLeft() {
    }
    
    @Override
    public int[] getUnitIds()
    {
        // Returns a fresh single-element array, never null.
        return new int[] { unitId };
    }

    @Override
    public void accept(EventVisitor visitor) {
        visitor.onUnitRevealed(unitId);
    }

    @Override
    public String toString() {
        return "cityLeft(" + EventFormatter.formatUnitId(unitId) + ")";
    }

    @Override
    public int hashCode()
    {
        // Hash and equality both rest on unitId alone, so two events for the same unit compare
        // equal.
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
        final CityLeft other = (CityLeft) obj;
        if (unitId != other.unitId)
            return false;
        return true;
    }
}
