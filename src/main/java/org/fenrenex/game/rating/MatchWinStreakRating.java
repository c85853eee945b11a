/*
 * A win-streak rating that is updated from the overall result of each match.
 */
package org.fenrenex.game.rating;

import java.util.List;

import org.fenrenex.game.GameId;

public class MatchWinStreakRating extends AbstractStreakRating
{
    public MatchWinStreakRating(GameId game, int ordinal)
    {
        super(game, ordinal, "MatchWinStreak", true);
    }

    
    @Override
    public boolean applyFinalContest(Rating rating, ContestResult result, List<ContestResult> allResults)
    {
        // RatingRegistry passes the overall match result here, so each match either extends the
        // streak or ends it.
        return updateStreak(rating, result, allResults);
    }
}
