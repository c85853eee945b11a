package org.fenrenex.android.rating;

import java.util.HashMap;
import java.util.Map;

import org.fenrenex.android.GameApplication;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingProvider;
import org.fenrenex.security.PrincipalImpl;

/**
 * Remembers the player's rating values of the current game as they were at the last update, which
 * is taken before a finished match is rated. The rating dialogs show the change since then.
 */
public class RatingTracker {

    private final GameApplication application;

    /**
     * Rating values, scaled by 1000000, keyed by rating id.
     */
    private final Map<Long, Long> previousValues = new HashMap<Long, Long>();

    public RatingTracker(GameApplication application) {
        this.application = application;
    }

    public void update(RatingProvider provider, PrincipalImpl principal) {
        previousValues.clear();
        long gameId = application.getOptions().getGameId();
        for (Map.Entry<Long, Rating> entry : provider.getRatings(gameId, principal, false).entrySet()) {
            previousValues.put(entry.getKey(), entry.getValue().getValue());
        }
    }

    /**
     * Returns null for a rating the player did not have at the last update.
     */
    public Long getPreviousValue(long ratingId) {
        return previousValues.get(ratingId);
    }
}
