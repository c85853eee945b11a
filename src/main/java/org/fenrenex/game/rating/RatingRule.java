package org.fenrenex.game.rating;

import java.util.List;

import org.fenrenex.match.MatchResult;

/**
 * Each apply method updates the rating in place and returns whether it should be stored.
 */
public interface RatingRule
{
    /**
     * The descriptor's id is also the key the registry files this rule under.
     */
    RatingDescriptor getDescriptor();
    
    /**
     * Updates the rating from a list of match results.
     */
    boolean applyMatch(Rating rating, List<MatchResult> matches);
    
    /**
     * Update the rating with the result of a single game in a match.
     * 
     * @param rating The rating to update
     * @param result Result for the current game
     * @param allResults Related results
     * 
     * @return true if the rating should be taken into account
     */
    boolean applyContest(Rating rating, ContestResult result, List<ContestResult> allResults);

    /**
     * Update the rating with the overall result of a match.
     * 
     * @param rating The rating to update
     * @param result Overall result of the match
     * @param allResults Related results
     * 
     * @return true if the rating should be taken into account
     */
    boolean applyFinalContest(Rating rating, ContestResult result, List<ContestResult> allResults);

    
}
