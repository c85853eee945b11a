/*
 * Rating of matches won: every contest raises the count, and only a contest where team 0 beats
 * each other team also raises the value.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameId;

/**
 * Total number of matches won.
 */
public class TotalMatchesWonRating extends AbstractRating {

    public TotalMatchesWonRating(GameId gameId, int index) {
        super(gameId, index, "TotalMatchesWon", 0L, 0L,
                EnumSet.of(RatingDescriptor.Flag.MONOTONIC, RatingDescriptor.Flag.VALUE_ASCENDING), "%.0f", "", 1);
    }

    @Override
    public boolean applyFinalContest(Rating previousValue, ContestResult contestResult,
            List<ContestResult> games) {
        previousValue.setCount(previousValue.getCount() + 1000000);
        int teamCount = contestResult.getTeamCount();
        // Any result but WIN, such as a draw with team 2 of three, returns before the value grows;
        // a one-team contest counts as won.
        for (int i = 1; i < teamCount; i++) {
            if (contestResult.compareTeams(0, i) != Outcome.WIN) {
                return true;
            }
        }
        previousValue.setValue(previousValue.getValue() + 1000000);
        return true;
    }
}
