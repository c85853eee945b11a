/*
 * Round-trips a rating descriptor through its text form. The line printed by toString, once
 * parsed, must print identically, and the parsed descriptor's base id is checked against a value 3
 * below the id it was built with.
 */
package org.fenrenex.game.rating;

import static org.junit.Assert.assertEquals;

import java.util.EnumSet;

import org.junit.Test;

public class RatingDescriptorTest
{
    @Test
    public void parseReadsBackTheWrittenLine()
    {
        RatingDescriptor descriptor = new RatingDescriptor(8218770759594541059L, "EMPIRE_EASY_40", "FastestWin", 0, 0,
                EnumSet.of(RatingDescriptor.Flag.RATING_ASCENDING, RatingDescriptor.Flag.POSITIVE), "%.0f (%.0f)", "", 1);
        String line = descriptor.toString();

        RatingDescriptor parsed = RatingDescriptor.parse(line);

        assertEquals(line, parsed.toString());
        assertEquals(8218770759594541056L, parsed.getBaseId());
    }
}
