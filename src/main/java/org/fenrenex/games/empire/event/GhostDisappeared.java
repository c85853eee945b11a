/*
 * Event naming one unit by id; accept passes that id to the visitor's onPlayerEliminated, and
 * getUnitIds reports the same id.
 */
package org.fenrenex.games.empire.event;

public class GhostDisappeared implements EmpireEvent {
    private static final long serialVersionUID = 4751537543019022429L;

    private int unitId;

    public GhostDisappeared(int unitId) {
        this.unitId = unitId;
    }

    /**
     * No-arg form leaves unitId 0.
     */
    public GhostDisappeared() {
    }
    
    @Override
    public int[] getUnitIds()
    {
        // Returns a new one-element array on each call.
        return new int[] { unitId };
    }

    @Override
    public void accept(EventVisitor visitor) {
        visitor.onPlayerEliminated(unitId);
    }

    @Override
    public String toString() {
        return "ghostDisappeared(" + EventFormatter.formatUnitId(unitId) + ")";
    }

    @Override
    public int hashCode()
    {
        // Only unitId feeds the hash, mirroring equals, so events for the same unit are
        // interchangeable.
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
        final GhostDisappeared other = (GhostDisappeared) obj;
        if (unitId != other.unitId)
            return false;
        return true;
    }
}
