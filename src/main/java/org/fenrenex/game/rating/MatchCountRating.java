/*
 * Counts matches by adding one million to the value each time a final contest or a whole match is
 * applied. Both hooks return true, so the change is always reported.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameId;
import org.fenrenex.match.MatchResult;

public class MatchCountRating extends AbstractRating
{
    public MatchCountRating(GameId game, int ratingOrdinal)
    {
        super(game, ratingOrdinal, "MatchCount", 0, 0, EnumSet.of(RatingDescriptor.Flag.MONOTONIC,RatingDescriptor.Flag.VALUE_ASCENDING), "%.0f", "", 1);
    }

    @Override
    public boolean applyFinalContest(Rating rating, ContestResult result, List<ContestResult> allResults)
    {
        // For example, a value of 2,000,000 becomes 3,000,000 after one more match.
        rating.setValue(rating.getValue() + 1000000L);
        return true;
    }
    
    @Override
    public boolean applyMatch(Rating rating, List<MatchResult> matches)
    {
        // RatingRegistry calls this from computeRatings and calls applyFinalContest from
        // computeRatingsForMatch, so each path adds one match.
        rating.setValue(rating.getValue() + 1000000L);
        return true;
    }
}
