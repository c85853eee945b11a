/*
 * Rates a finished match by seat 0's share of combats won. The share is a percentage scaled by one
 * million and is shown with one decimal and a percent sign. The result is always applied, so each
 * final contest updates the rating.
 */
package org.fenrenex.games.empire.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameId;
import org.fenrenex.game.rating.AbstractRating;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;

public class CombatWinPctRating extends AbstractRating {

    public CombatWinPctRating(GameId gameId, int decimals) {
        super(gameId, decimals, "CombatWinPct", 0L, 0L, EnumSet.of(RatingDescriptor.Flag.VALUE_ASCENDING), "%.1f%%", "", 1);
    }

    @Override
    public boolean applyFinalContest(Rating rating, ContestResult contestResult, List<ContestResult> partialResults) {
        EmpireMatchResult mc = (EmpireMatchResult) contestResult;
        int combatsWon = mc.getCombatsWon();
        int combats = combatsWon + mc.getCombatsLost();
        // percentage scaled by 1000000
        long combatWinPct = combats == 0 ? 0L : 100000000L * combatsWon / combats;
        updateRating(rating, combatWinPct, 20);
        return true;
    }
}
