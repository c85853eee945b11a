/*
 * Event reporting that a turn began, holding the round number; accept passes round to the
 * visitor's onUnitRemoved, and no unit ids are reported.
 */
package org.fenrenex.games.empire.event;

public class TurnStarted implements EmpireEvent
{
    private static final long serialVersionUID = 3124333329444560287L;

    private int round;
    
    public TurnStarted(int round)
    {
        this.round = round;
    }

    /**
     * No-arg form leaves round 0.
     */
    public TurnStarted()
    {
    }

    @Override
    public void accept(EventVisitor visitor)
    {
        visitor.onUnitRemoved(round);
    }

    @Override
    public int[] getUnitIds()
    {
        return new int[0];
    }

    @Override
    public String toString()
    {
        return "turn(" + round + ")";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hash and equality depend only on round.
        result = prime * result + round;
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
        final TurnStarted other = (TurnStarted) obj;
        if (round != other.round)
            return false;
        return true;
    }

}
