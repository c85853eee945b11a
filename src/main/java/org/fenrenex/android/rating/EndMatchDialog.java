package org.fenrenex.android.rating;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.game.rating.RatingProvider;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.security.PrincipalImpl;

/**
 * Shown before the next match starts: the result and place of the finished match as title, and
 * the ratings it led to.
 */
public class EndMatchDialog extends RatingsDialog {

    public EndMatchDialog(FenreNexActivity activity, PrincipalImpl principal, long gameId,
            RatingProvider provider, RatingTracker tracker, MatchResult matchResult, Match match) {
        super(activity, principal, gameId, provider, tracker);
        setTitleText(activity.getGameApplication().formatResult(activity.getResources(),
                matchResult.getMatchResult()));
    }
}
