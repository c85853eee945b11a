/*
 * Event recording an amount of fuel used by one unit; accept forwards unitId and fuelSpent to the
 * visitor's onUnitsSwapped.
 */
package org.fenrenex.games.empire.event;

public class FuelSpent implements EmpireEvent {
    private static final long serialVersionUID = -4733183926103033617L;

    private int unitId;
    
    private int fuelSpent;
    

    public FuelSpent(int unitId, int fuelSpent) {
        this.unitId = unitId;
        this.fuelSpent = fuelSpent;
    }
    
    /**
     * No-arg form leaves both ints at 0.
     */
    public FuelSpent() {
    }
    @Override
    public void accept(EventVisitor visitor) {
        visitor.onUnitsSwapped(unitId, fuelSpent);
    }

    @Override
    public int[] getUnitIds()
    {
        // Reports only the unit; the fuel amount is not a unit id.
        return new int[] { unitId };
    }

    @Override
    public String toString() {
        return "fuelSpent(" + EventFormatter.formatUnitId(unitId) + "," + fuelSpent + ")";
    }

    @Override
    public int hashCode()
    {
        // Combines fuelSpent and then unitId; two events for one unit with different amounts never
        // compare equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + fuelSpent;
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
        final FuelSpent other = (FuelSpent) obj;
        if (fuelSpent != other.fuelSpent)
            return false;
        if (unitId != other.unitId)
            return false;
        return true;
    }
}
