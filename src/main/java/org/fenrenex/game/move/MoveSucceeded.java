/*
 * A stateless successful move result. Every instance equals every other instance of exactly this
 * class, and all of them share hash code 1.
 */
package org.fenrenex.game.move;

import java.io.Serializable;

import org.fenrenex.annotation.Marker;

@Marker
public class MoveSucceeded implements Serializable, MoveResult
{
    private static final long serialVersionUID = 6946166003575027081L;

    @Override
    public boolean isSuccess()
    {
        return true;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // A constant hash keeps hashCode consistent with equals, which treats all instances of
        // this class as equal.
        int result = 1;
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // A subclass instance is not equal, because the classes must match exactly.
        if (getClass() != obj.getClass())
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return "MoveSucceeded[]";
    }
}
