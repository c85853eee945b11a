package org.fenrenex.android.play;

import android.os.AsyncTask;

import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LoadGameFailedException;
import org.fenrenex.gamestore.client.LoadedGame;

/**
 * Loads a played game from the game store off the UI thread, then hands it to the activity for
 * replay or shows the load error.
 */
public class DownloadGameTask extends AsyncTask<Void, Void, LoadedGame> {

    private final GamePlayActivity activity;

    private final int gameId;

    private LoadGameFailedException failure;

    public DownloadGameTask(GamePlayActivity activity, int gameId) {
        this.activity = activity;
        this.gameId = gameId;
    }

    @Override
    protected LoadedGame doInBackground(Void... params) {
        failure = null;
        GameStoreClient gameStore = activity.getGameApplication().getGameStore();
        LoadedGame game = null;

        try {
            game = gameStore.loadGame(gameId);
        }
        catch (LoadGameFailedException ex) {
            failure = ex;
        }

        return game;
    }

    @Override
    protected void onPostExecute(LoadedGame game) {
        if (game == null) {
            activity.showLoadError(failure.getMessage(), failure.getCode());
        }
        else {
            activity.onGameLoaded(game.getModel(), game.getMoves());
        }
    }

}
