/*
 * Event reporting that one unit was seen moving in a Direction; accept hands the unit id and
 * direction to the visitor's onUnitFacing.
 */
package org.fenrenex.games.empire.event;

import org.fenrenex.games.empire.geometry.Direction;

public class MoveSpotted implements EmpireEvent {
    private static final long serialVersionUID = 7094074578010639513L;

    private int unitId;

    private Direction direction;

    public MoveSpotted(int unitId, Direction direction) {
        this.unitId = unitId;
        this.direction = direction;
    }

    /**
     * No-arg form leaves unitId 0 and direction null.
     */
    public MoveSpotted() {
    }

    @Override
    public int[] getUnitIds()
    {
        // Returns a fresh one-element array holding the moving unit's id.
        return new int[] { unitId };
    }
    
    @Override
    public void accept(EventVisitor visitor) {
        visitor.onUnitFacing(unitId, direction);
    }

    @Override
    public String toString() {
        return "moveSpotted(" + EventFormatter.formatUnitId(unitId) + "," + direction + ")";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // A null direction contributes 0 to the hash; equals compares direction with !=.
        result = prime * result + ((direction == null) ? 0 : direction.hashCode());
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
        final MoveSpotted other = (MoveSpotted) obj;
        if (direction != other.direction)
            return false;
        if (unitId != other.unitId)
            return false;
        return true;
    }
}
