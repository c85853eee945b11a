package org.fenrenex.android.userinfo;

import android.content.res.Resources;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;

/**
 * Shows the result of the match, or of the last game while the match goes on, above the scores of
 * every game played so far.
 */
public class MatchView extends GameAlertDialog {

    /**
     * True while a match view is on screen.
     */
    private static boolean animating;

    public MatchView(FenreNexActivity activity, MatchResult matchResult, Match match, int nTeams, boolean isEnd) {
        super(activity, 1);
        Resources resources = activity.getResources();

        int gameCount = matchResult.getGameCount();
        ContestResult result = isEnd ? matchResult.getMatchResult() : matchResult.getGameResult(gameCount - 1);
        setTitleText(activity.getGameApplication().formatResult(resources, result));

        // One line per game, the scores of the teams separated by dashes.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < gameCount; i++) {
            ContestResult gameResult = matchResult.getGameResult(i);
            if (sb.length() != 0)
                sb.append("\n");
            for (int team = 0; team < nTeams; team++) {
                if (team != 0)
                    sb.append(" - ");
                sb.append(gameResult.formatScore(team));
            }
        }
        setMessage(sb.toString());
        setButtonTextId(0, R.string.g4a_closeButton);
    }

    public static boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onStart() {
        super.onStart();
        animating = true;
    }

    @Override
    protected void onStop() {
        animating = false;
        super.onStop();
    }

}
