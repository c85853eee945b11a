/*
 * Keeps the fewest days any won match took, scaled by one million, with -1 meaning no win has been
 * recorded yet.
 */
package org.fenrenex.games.empire.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameId;
import org.fenrenex.game.rating.AbstractRating;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;

public class FastestWinRating extends AbstractRating {

    public FastestWinRating(GameId gameId, int decimals) {
        super(gameId, decimals, "FastestWin", -1L, 0L,
                EnumSet.of(RatingDescriptor.Flag.RATING_ASCENDING, RatingDescriptor.Flag.POSITIVE), "%.0f", "", 1);
    }

    @Override
    public boolean applyFinalContest(Rating rating, ContestResult contestResult, List<ContestResult> partialResults) {
        EmpireMatchResult msx = (EmpireMatchResult) contestResult;
        // Only a match where team 0 beats team 1 counts, and the method returns true only when the
        // stored value changes.
        if (contestResult.compareTeams(0, 1) == Outcome.WIN) {
            // E.g. a 12-day win stores 12000000 when nothing is stored yet or the current best is
            // longer.
            long x = msx.getDays() * 1000000L;
            long fastest = rating.getValue();
            if (fastest == -1L || x < fastest) {
                rating.setValue(x);
                return true;
            }
        }
        return false;
    }
}
