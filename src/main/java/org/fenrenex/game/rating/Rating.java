package org.fenrenex.game.rating;

import java.io.Serializable;

/**
 * A player's value for one rating and the count it is based on, both scaled by 1000000.
 */
public class Rating implements Serializable
{
    private static final long serialVersionUID = 6093582148417266420L;

    private long value;

    private long count;

    public long getValue()
    {
        return value;
    }

    public void setValue(long value)
    {
        this.value = value;
    }

    public long getCount()
    {
        return count;
    }

    public void setCount(long count)
    {
        this.count = count;
    }
}
