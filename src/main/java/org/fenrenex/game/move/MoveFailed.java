/*
 * A failed move result that carries an optional reason text, and isSuccess always returns false
 * for it. Equality and hash depend only on the reason. So two failures with the same reason are
 * equal, and so are two with a null reason.
 */
package org.fenrenex.game.move;

import java.io.Serializable;

import org.fenrenex.annotation.Marker;

@Marker
public class MoveFailed implements Serializable, MoveResult
{
    private static final long serialVersionUID = -5796167562933016808L;
    
    private String reason;
    
    public MoveFailed(String reason)
    {
        this.reason = reason;
    }

    /**
     * The no-arg constructor leaves reason null, so toString then prints reason="null" and the
     * hash is 31.
     */
    public MoveFailed()
    {
    }

    @Override
    public boolean isSuccess()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // A null reason adds 0. For example, a null reason gives 31 * 1 + 0 = 31.
        result = prime * result + ((reason == null) ? 0 : reason.hashCode());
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
        // The exact class check means a subclass instance never equals a MoveFailed, even with the
        // same reason.
        if (getClass() != obj.getClass())
            return false;
        MoveFailed other = (MoveFailed) obj;
        if (reason == null)
        {
            if (other.reason != null)
                return false;
        } else if (!reason.equals(other.reason))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return "MoveFailed[reason=\"" + reason + "\"]";
    }
}
