/*
 * A base rating rule that builds its descriptor once from the game and the rating ordinal. Its
 * three apply hooks return false, so a subclass takes part only in the hooks it overrides. The
 * static helpers keep a running average, with the count stored as one million per game.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.Bits;
import org.fenrenex.game.GameId;
import org.fenrenex.match.MatchResult;

public abstract class AbstractRating implements RatingRule
{
    private final RatingDescriptor descriptor;

    public AbstractRating(GameId game, int ratingOrdinal, String name, long min, long max, EnumSet<RatingDescriptor.Flag> flags, String fmt, String unit, int deltaFactor)
    {
        // The descriptor id combines the game's id with the ordinal. The descriptor's game label
        // is game.toString().
        long id = Bits.addInt(game.getId(), ratingOrdinal);
        descriptor = new RatingDescriptor(id, game.toString(), name, min, max, flags, fmt, unit, deltaFactor);
    }

    @Override
    public RatingDescriptor getDescriptor()
    {
        return descriptor;
    }

    @Override
    public boolean applyContest(Rating rating, ContestResult result, List<ContestResult> allResults)
    {
        return false;
    }

	@Override
	public boolean applyFinalContest(Rating rating, ContestResult result, List<ContestResult> allResults)
    {
	    return false;
    }

	@Override
	public boolean applyMatch(Rating rating, List<MatchResult> matches)
    {
	    return false;
    }

    public static void updateRating(Rating rating, long value, int ema)
    {
        updateRating(rating, value, ema, 1);
    }
    
    public static void updateRating(Rating rating, long value, int ema, int count)
    {
        long avg = rating.getValue();
        long gamesScaled = rating.getCount();
        long newScaled;
        // Divides the scaled count by one million, so computeRating receives whole games in its
        // parameter named gamesScaled.
        long total = computeRating(avg, value, gamesScaled / 1000000, ema, count);
        rating.setValue(total);
        // Each update adds one million per counted game. For example, 3 games stored as 3,000,000
        // plus one more give 4,000,000.
        newScaled = 1000000L * count + gamesScaled;
        rating.setCount(newScaled);
    }

    public static long computeRating(long avg, long value, long gamesScaled, int ema, int count)
    {
        long total;
        if (count == 0)
        {
            // A zero count leaves the average unchanged and avoids dividing by zero when there are
            // no games.
            total = avg;
        }
        else
        {
            // Below the ema threshold this is an exact average. For example, avg 100 over 3 games
            // plus one value of 200 gives 500 / 4 = 125. With 0 games the result equals the new
            // value.
            if (gamesScaled < ema)
            {
                // Use a simple average
                total = (gamesScaled * avg + count * value) / (count + gamesScaled);
            }
            else
            {
                // Once the game count reaches ema, the old average weighs as ema games. For
                // example, ema 10, avg 100 and value 200 give 1200 / 11 = 109 after integer
                // division.
                total = (ema * avg + count * value) / (count + ema);
            }
        }
        return total;
    }
}
