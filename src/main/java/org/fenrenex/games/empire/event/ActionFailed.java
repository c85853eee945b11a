/*
 * Event reporting that an action by one unit failed, with a Reason value; visitors receive the
 * unit id and reason through onActionFailed.
 */
package org.fenrenex.games.empire.event;

public class ActionFailed implements EmpireEvent {
    private static final long serialVersionUID = 4089749928650486089L;

    /**
     * Enum of failure causes; equals compares values with != because enum constants are
     * singletons.
     */
    public static enum Reason {
        TERRAIN, CITY_DISCOVERED, ENEMY_DISCOVERED, UNFRIENDLY_CITY, FRIENDLY_UNIT, UNFRIENDLY_UNIT, MOVES, FUEL,
        CANNOT_LOAD, TRANSPORT_FULL, DESTROYED
    }
    
    private int unitId;
    
    private Reason reason;
    
    public ActionFailed(int unitId, Reason reason) {
        this.unitId = unitId;
        this.reason = reason;
    }
    
    /**
     * No-arg form leaves unitId 0 and reason null.
     */
    public ActionFailed() {
    }
    
    @Override
    public int[] getUnitIds()
    {
        // Builds a fresh one-element array on every call, so callers may modify it without
        // affecting the event.
        return new int[] { unitId };
    }

    @Override
    public void accept(EventVisitor visitor) {
        visitor.onActionFailed(unitId, reason);
    }

    @Override
    public String toString() {
        return "failed(" + EventFormatter.formatUnitId(unitId) + "," + reason + ")";
    }

    @Override
    public int hashCode()
    {
        // Standard 31-multiplier hash over reason and unitId, with a null reason counting as 0,
        // matching exactly the fields equals compares.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((reason == null) ? 0 : reason.hashCode());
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
        final ActionFailed other = (ActionFailed) obj;
        if (reason != other.reason)
            return false;
        if (unitId != other.unitId)
            return false;
        return true;
    }
}
