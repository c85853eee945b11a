package org.fenrenex.games.empire.event;

import java.io.Serializable;

public interface EmpireEvent extends Serializable {

    /**
     * Calls the visitor method for this event, passing its fields.
     */
    public void accept(EventVisitor visitor);
    
    /**
     * Returns the ids of the units this event refers to.
     * 
     * @return an empty array if no unit is involved, not <code>null</code>
     */
    public int[] getUnitIds();
}
