/*
 * Builds a one-button dialog whose message is made once, in the constructor, from the provider's
 * current ratings and the tracker's stored values. Opening the dialog again later is the only way
 * to show newer values.
 */
package org.fenrenex.android.rating;

import java.util.Map;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingProvider;
import org.fenrenex.security.PrincipalImpl;

/**
 * Lists the player's ratings of a game, one line each in the rating's own format, with the change
 * since the tracker's last update.
 */
public class RatingsDialog extends GameAlertDialog {

    public RatingsDialog(FenreNexActivity activity, PrincipalImpl principal, long gameId,
            RatingProvider provider, RatingTracker tracker) {
        super(activity, 1);
        setTitle(R.string.g4a_tt_menu_rating_title);
        setMessage(describeRatings(principal, gameId, provider, tracker));
        setButtonTextId(0, R.string.g4a_closeButton);
    }

    /**
     * Values are scaled by 1000000; the format gets the value and then the count.
     */
    private static String describeRatings(PrincipalImpl principal, long gameId,
            RatingProvider provider, RatingTracker tracker) {
        // The ratings are fetched once; the descriptors then decide which lines appear and in what
        // order.
        Map<Long, Rating> ratings = provider.getRatings(gameId, principal, false);
        StringBuilder text = new StringBuilder();
        // A descriptor the player has no rating for adds no line.
        for (RatingDescriptor descriptor : provider.getRatingDescriptors(gameId)) {
            Rating rating = ratings.get(descriptor.getId());
            if (rating != null) {
                // The newline goes only between lines, so the text has no trailing break.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(descriptor.getName()).append(": ");
                // A stored value of 1523500000 is passed to the format as 1523.5; the count is
                // scaled the same way.
                text.append(String.format(descriptor.getFmt(), rating.getValue() / 1000000.0,
                        rating.getCount() / 1000000.0));
                Long previous = tracker.getPreviousValue(descriptor.getId());
                // A rating with no stored previous value, or one that is unchanged, gets no delta;
                // 1523500000 against 1520000000 appends " (+3.5)".
                if (previous != null && previous != rating.getValue()) {
                    text.append(String.format(" (%+.1f)", (rating.getValue() - previous) / 1000000.0));
                }
            }
        }
        // This is an empty string when the player has no rating for any descriptor.
        return text.toString();
    }
}
