/*
 * Sends one account request to the game store off the UI thread, to the login or create-account
 * URL that the caller passes as gameId, and turns the outcome into play state machine events.
 * startLogin stores the request fields, shows a progress dialog on the activity from newNotifier,
 * executes the task and fires LOGIN_SENT. onPostExecute treats a null status as success and fires
 * LOGGED_IN. Any other status is shown as an error, and LOGIN_FAILED is fired once that error is
 * dismissed. Result events fire only while the machine is in LOGGING_IN or CREATING_ACCOUNT, so
 * late results are dropped.
 */
package org.fenrenex.android.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameProgressDialog;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.security.Roles;

public class LoginTask extends AsyncTask<Void, Void, String> {
    /**
     * Last values typed into the create or login forms. They are written on submit, read to
     * prefill the forms, and are null until first set.
     */
    public static String lastName;
    public static String lastPassword;
    public static String lastEmail;
    private final PlayStateMachine playController;
    private final GameStoreClient gameStore;
    private final String gameId;
    private AccountType accountType;
    private String userName;
    private String password;
    private String token;
    private String email;
    private GameProgressDialog progressDialog;

    public LoginTask(PlayStateMachine playController, GameStoreClient gameStore, String gameId) {
        Roles.getRegistry();

        this.playController = playController;
        this.gameStore = gameStore;
        this.gameId = gameId;
    }

    /**
     * Call this once, on the UI thread: an AsyncTask can be executed only once, and the progress
     * dialog is created here.
     */
    public void startLogin(AccountType accountType, String userName, String password, String token, String email, String progressTitle,
            String progressMessage) {
        this.accountType = accountType;
        this.userName = userName;
        this.password = password;
        this.token = token;
        this.email = email;

        GamePlayActivity gameActivity = playController.newNotifier();

        progressDialog = new GameProgressDialog(gameActivity);
        progressDialog.setTitle(progressTitle);
        progressDialog.setMessage(progressMessage);
        progressDialog.show();

        // onPostExecute is posted to this same UI thread and cannot run before this method
        // returns, so LOGIN_SENT is always fired before the result is handled.
        execute();

        playController.fire(PlayEvent.LOGIN_SENT);
    }

    @Override
    protected String doInBackground(Void... params) {
        return sendLogin(params);
    }

    /**
     * Runs on the background thread. The returned status is null for success, or a message key or
     * text for failure.
     */
    protected String sendLogin(Void... params) {
        String status = gameStore.postAccountRequest(gameId, accountType, userName, password, token, email);
        return status;
    }

    @Override
    protected void onPostExecute(String result) {
        onLoginResult(result);
    }

    /**
     * The progress dialog closes in both branches. On failure, LOGIN_FAILED waits until a button
     * on the error dialog is pressed.
     */
    protected void onLoginResult(String status) {
        progressDialog.dismiss();

        if (status == null) {
            notifyLoggedIn();
        } else {
            LoginTask.showLoginError(playController, R.string.g4a_loginErrorDialogTitle, status, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyLoginFailed();
                }
            });
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        progressDialog.dismiss();
        notifyLoginFailed();
    }

    void notifyLoggedIn() {
        if (playController.isIn(PlayState.LOGGING_IN) || playController.isIn(PlayState.CREATING_ACCOUNT)) {
            playController.fire(PlayEvent.LOGGED_IN);
        }
    }

    /**
     * The error is shown only while a login or creation is in progress. Otherwise nothing appears,
     * the listener never runs, and no LOGIN_FAILED is fired.
     */
    static void showLoginError(PlayStateMachine playController, int titleRes, String message, DialogInterface.OnClickListener listener) {
        if (playController.isIn(PlayState.LOGGING_IN) || playController.isIn(PlayState.CREATING_ACCOUNT)) {
            LoginTask.showErrorDialog(playController.newNotifier(), titleRes, message, listener);
        }
    }

    /**
     * A status starting with "g4a_" is looked up as a string resource by name, "Conflict" becomes
     * the already-exists message, and anything else is shown as it is. Only "g4a_oldClientVersion"
     * gets two buttons. Button 0 opens the store listing and button 1 just continues, and both
     * then call the original listener with 0.
     */
    public static void showErrorDialog(final GamePlayActivity activity, int titleRes, String message, DialogInterface.OnClickListener listener) {
        Resources resources = activity.getResources();

        String text = resources.getString(R.string.g4a_acceptButton);
        String secondText = "";
        int buttonCount = 1;

        if (message.startsWith("g4a_")) {
            ResourceHelper helper = new ResourceHelper(activity);
            String translated = helper.getString(message);

            if (message.equals("g4a_oldClientVersion")) {
                secondText = resources.getString(R.string.g4a_loadMatchErrorOffline);
                text = resources.getString(R.string.g4a_updateClient);

                final DialogInterface.OnClickListener original = listener;
                listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openMarket(activity);
                        }
                        original.onClick(dialog, 0);
                    }
                };
                buttonCount = 2;
            }
            message = translated;
        } else if (message.equals("Conflict")) {
            message = resources.getString(R.string.g4a_createAccountAlreadyExists);
        }

        GameAlertDialog dialog = new GameAlertDialog(activity, buttonCount);
        dialog.setTitleText(resources.getString(titleRes));
        dialog.setMessage(message);
        dialog.setButtonText(0, text);
        if (buttonCount > 1) {
            dialog.setButtonText(1, secondText);
        }
        dialog.setOnButtonClickListener(listener);
        dialog.show();
    }

    static void openMarket(final GamePlayActivity activity) {
        String link = "market://details?id=" + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        activity.startActivity(intent);
    }

    void notifyLoginFailed() {
        if (playController.isIn(PlayState.LOGGING_IN) || playController.isIn(PlayState.CREATING_ACCOUNT)) {
            playController.fire(PlayEvent.LOGIN_FAILED);
        }
    }
}
