/*
 * A streak rating in which count holds the current run, at one million per win, and value holds
 * the best run seen. The value is only raised, which matches the MONOTONIC flag. updateStreak
 * extends or resets the run from one result, and applyMatch resets the current run to zero.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameId;
import org.fenrenex.match.MatchResult;

/**
 * Implementation for streak ratings.
 */
public abstract class AbstractStreakRating extends AbstractRating
{
    public AbstractStreakRating(GameId game, int ordinal, String name, boolean highScore)
    {
        // Min and max are both 0 and the delta factor is 1. The highScore flag only selects a
        // format string with two numbers instead of one.
        super(game, ordinal, name, 0, 0, EnumSet.of(RatingDescriptor.Flag.MONOTONIC), highScore ? "%.0f (%.0f)" : "%.0f", "", 1);
    }
    
    @SuppressWarnings("boxing")
    protected boolean updateStreak(Rating rating, ContestResult result, List<ContestResult> allResults)
    {
        // Just won if all other teams won or tie'd
        int myTeam = result.teamOf(0);
        // The rated side is the team of seat 0.
        boolean wonGeneric = true;
        int ntimes = result.getTeamCount();
        for(int otherTeam = 0; otherTeam < ntimes; otherTeam++)
        {
            if (otherTeam != myTeam)
            {
                Outcome outcome = result.compareTeams(myTeam, otherTeam);
                // Any loss to another team ends the check early. For example, with three teams, a
                // tie with team 1 and a loss to team 2 means this result is not a win.
                if (outcome != Outcome.WIN && outcome != Outcome.TIE)
                {
                    wonGeneric = false;
                    break;
                }
            }
        }
        if (wonGeneric)
        {
            long games = rating.getCount();
            games += 1000000L;
            rating.setCount(games);
            // The best run only rises. For example, a run of 3,000,000 that gains a win becomes
            // 4,000,000, which also replaces a best of 3,000,000.
            if (games > rating.getValue()) {
                rating.setValue(games);
            }
        }
        else
        {
            // A loss clears the current run but keeps the best run in value.
            rating.setCount(0);
        }
        // Returns true even on a loss, so the changed rating is always reported to the registry.
        return true;
    }

    /* (non-Javadoc)
     * @see org.fenrenex.game.rating.AbstractRating#applyMatch(org.fenrenex.game.rating.Rating, java.util.List)
     */
    @Override
    public boolean applyMatch(Rating rating, List<MatchResult> matches)
    {
        rating.setCount(0);
        return true;
    }
    
}
