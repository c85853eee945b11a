/*
 * A serializable record of one seat's move together with the result of applying it. The full
 * constructor sets seat, move and result, and there are no setters. isSuccessful delegates to the
 * stored result. Equality and hash compare all three fields, and a null is treated as equal only
 * to another null.
 */
package org.fenrenex.game.move;

import java.io.Serializable;

import org.fenrenex.annotation.Marker;

@Marker
public class PlayerMove implements Serializable
{
    private static final long serialVersionUID = -5836343679729920228L;

    private int seat;

    private Move move;

    private MoveResult result;

    public PlayerMove(int seat, Move move, MoveResult result)
    {
        this.seat = seat;
        this.move = move;
        this.result = result;
    }

    /**
     * This leaves seat 0 and move and result null. Calling isSuccessful on such an instance throws
     * a NullPointerException.
     */
    public PlayerMove()
    {

    }

    public int getSeat()
    {
        return seat;
    }

    public Move getMove()
    {
        return move;
    }

    public MoveResult getResult()
    {
        return result;
    }

    public boolean isSuccessful()
    {
        // This requires a non-null result, because it is dereferenced directly.
        return result.isSuccess();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        // The local is named result1 so that it does not hide the result field read on the
        // following lines.
        int result1 = 1;
        result1 = prime * result1 + ((move == null) ? 0 : move.hashCode());
        result1 = prime * result1 + ((result == null) ? 0 : result.hashCode());
        // Seat is mixed in last, so two records that differ only by seat still get different
        // hashes.
        result1 = prime * result1 + seat;
        return result1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PlayerMove other = (PlayerMove) obj;
        if (move == null)
        {
            if (other.move != null)
                return false;
        } else if (!move.equals(other.move))
            return false;
        if (result == null)
        {
            if (other.result != null)
                return false;
        } else if (!result.equals(other.result))
            return false;
        // Seat is compared after move and result, and all three must match.
        if (seat != other.seat)
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return "PlayerMove[seat=" + seat + ",move=" + move + ",result=" + result + "]";
    }
}
