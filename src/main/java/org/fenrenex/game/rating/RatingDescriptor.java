/*
 * Carries the fixed description of one rating (id, game, name, value range, flags, format, unit
 * and delta factor) and turns it into and out of one text line. parse splits the line on '|' and
 * builds an EnumSet from the comma-separated flag field, and toString writes the same layout back,
 * so parse(d.toString()) gives a descriptor equal to d. Identity rests on the id alone: equals and
 * hashCode ignore every other field, and getBaseId derives the variant id from it.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;

import org.fenrenex.game.Bits;

/**
 * Describes one rating of a game variant. toString writes the descriptor as one line, which parse
 * reads back: "id|game|name|min|max|flags|fmt|unit|deltaFactor", with the flags separated by ','.
 */
public class RatingDescriptor
{
    public enum Flag
    {
        MONOTONIC, VALUE_ASCENDING, RATING_ASCENDING, POSITIVE
    }

    private final long id;

    private final String game;

    private final String name;

    private final long min;

    private final long max;

    private final EnumSet<Flag> flags;

    private final String fmt;

    private final String unit;

    private final int deltaFactor;

    public RatingDescriptor(long id, String game, String name, long min, long max, EnumSet<Flag> flags, String fmt, String unit, int deltaFactor)
    {
        this.id = id;
        this.game = game;
        this.name = name;
        this.min = min;
        this.max = max;
        this.flags = flags;
        this.fmt = fmt;
        this.unit = unit;
        this.deltaFactor = deltaFactor;
    }

    public static RatingDescriptor parse(String line)
    {
        // The -1 limit keeps trailing empty fields, so each field keeps its index; fewer than nine
        // fields throws ArrayIndexOutOfBoundsException.
        String[] fields = line.split("\\|", -1);
        EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);
        // An empty flag field means no flags, since splitting "" yields one empty name that
        // valueOf would reject.
        if (fields[5].length() > 0)
        {
            for (String flag : fields[5].split(","))
            {
                // An unknown name throws IllegalArgumentException; e.g. "MONOTONIC,POSITIVE" gives
                // {MONOTONIC, POSITIVE}.
                flags.add(Flag.valueOf(flag));
            }
        }
        return new RatingDescriptor(Long.parseLong(fields[0]), fields[1], fields[2], Long.parseLong(fields[3]),
                Long.parseLong(fields[4]), flags, fields[6], fields[7], Integer.parseInt(fields[8]));
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getFmt()
    {
        return fmt;
    }

    public long getMin()
    {
        return min;
    }

    /**
     * The id of the game variant: the id with its low 16 bits, the rating's ordinal, cleared.
     */
    public long getBaseId()
    {
        return Bits.clearLow16(id);
    }

    /**
     * Descriptors are equal when their ids are.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        return id == ((RatingDescriptor) obj).id;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into 32 bits by xoring its halves, matching equals; e.g. id
        // 0x100000002 gives 1 ^ 2 = 3.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString()
    {
        StringBuilder flagList = new StringBuilder();
        // EnumSet iterates in declaration order, so {POSITIVE, MONOTONIC} is written
        // "MONOTONIC,POSITIVE".
        for (Flag flag : flags)
        {
            if (flagList.length() > 0)
            {
                flagList.append(',');
            }
            flagList.append(flag.name());
        }
        // The line reads back only while no text field contains '|' and the name, fmt and unit
        // contain no ','-free issue beyond that.
        return id + "|" + game + "|" + name + "|" + min + "|" + max + "|" + flagList + "|" + fmt + "|" + unit + "|"
                + deltaFactor;
    }
}
