/*
 * Event with no fields marking the end of a turn; accept calls the visitor's onTurnEnded.
 */
package org.fenrenex.games.empire.event;

public class TurnEnded implements EmpireEvent
{
    private static final long serialVersionUID = 8801412866603581643L;

    @Override
    public void accept(EventVisitor visitor)
    {
        visitor.onTurnEnded();
    }

    @Override
    public int[] getUnitIds()
    {
        return new int[0];
    }

    @Override
    public String toString()
    {
        return "end()";
    }

    @Override
    public int hashCode()
    {
        // Constant hash, consistent with equals treating every TurnEnded as equal.
        return 117;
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
        // Any two instances are equal because there is no state to compare.
        return true;
    }
    
}
