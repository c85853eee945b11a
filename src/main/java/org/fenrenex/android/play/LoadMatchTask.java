/*
 * Loads a match from the game store on a background thread while an indeterminate, cancellable
 * progress dialog is shown. loadMatch stores the request in fields, starts the task and shows the
 * dialog; doInBackground calls newMatch and keeps any LoadMatchFailedException. The main-thread
 * callback then dismisses the dialog and either starts the match on the activity or shows the
 * error. Each instance can load only once, because AsyncTask.execute may run only once per task.
 */
package org.fenrenex.android.play;

import android.content.DialogInterface;
import android.os.AsyncTask;

import org.fenrenex.android.R;
import org.fenrenex.android.view.GameProgressDialog;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LoadMatchFailedException;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;

public class LoadMatchTask extends AsyncTask<Void, Void, Match> {

    private final GamePlayActivity activity;

    private GameProgressDialog progressDialog;

    private long matchId;

    private int playerCount;

    private MatchResult matchResult;

    private GameSeed seed;

    private boolean restore;

    private LoadMatchFailedException failure;

    public LoadMatchTask(GamePlayActivity activity) {
        this.activity = activity;
    }

    /**
     * The fields are assigned before execute(), so the background thread sees the complete
     * request.
     */
    public void loadMatch(long matchId, int playerCount, MatchResult matchResult, GameSeed seed, boolean restore) {
        this.matchId = matchId;
        this.playerCount = playerCount;
        this.matchResult = matchResult;
        this.seed = seed;
        this.restore = restore;
        execute();

        progressDialog = new GameProgressDialog(activity);
        progressDialog.setTitle(R.string.g4a_loadMatchProgressDialogTitle);
        String message = activity.getResources().getString(R.string.g4a_loadMatchProgressDialogMessage);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so
                // onMatchLoaded never runs for a cancelled load; the cancellation error is shown
                // right away instead.
                LoadMatchTask.this.cancel(true);
                activity.showMatchError(activity.getResources().getString(R.string.g4a_loadMatchCancelled));
            }

        });
        progressDialog.show();
    }

    @Override
    protected Match doInBackground(Void... params) {
        // Reset so the message shown on a null result belongs to this run.
        failure = null;
        GameStoreClient gameStore = activity.getGameApplication().getGameStore();
        Match match = null;

        try {
            match = gameStore.newMatch(matchId, playerCount, matchResult, seed, restore);
        }
        catch (LoadMatchFailedException ex) {
            System.err.println("exception during load: " + ex.getMessage());
            ex.printStackTrace();
            failure = ex;
        }

        // On failure this returns null with failure set, and onMatchLoaded turns that pair into an
        // error message.
        return match;
    }

    @Override
    protected void onPostExecute(Match match) {
        onMatchLoaded(match);
    }

    protected void onMatchLoaded(Match match) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A result is acted on only if the task was not cancelled and the state machine is still
        // in DOWNLOADING_MATCH; after, e.g., a RESTART has moved it back to RESUME, the loaded
        // match is dropped.
        if (!isCancelled() && activity.getStateMachine().isIn(PlayState.DOWNLOADING_MATCH)) {
            if (match == null) {
                // A null match with no recorded failure falls back to a fixed placeholder text.
                activity.showMatchError(failure == null ? "<unknown error>" : failure.getMessage());
            }
            else {
                activity.startMatch(match, restore);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The dialog may already be closed by the user's cancel, hence the isShowing check.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
