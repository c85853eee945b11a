/*
 * Drives the play screen through its lifecycle as a state machine over PlayState and PlayEvent:
 * help and default-option dialogs, optional login, loading the saved game or downloading a new
 * match, playing, replaying, pause and stop. Transitions are registered once in the constructor,
 * and the handlers are the methods marked OnEnter, OnExit and OnEvent, whose annotation types are
 * handed to the base class. Several entry handlers fire the next event themselves, so one
 * ON_RESUME can lead, e.g., from RESUME through LOAD_CURRENT to PLAYING. postEvent queues an event
 * on the MarkedLifecycle executor instead of firing it at once. The login and game-download
 * transitions are registered only when the application is in debug mode.
 */
package org.fenrenex.android.play;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.util.EnumSet;

import org.fenrenex.android.AppConfig;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.GameContainer;
import org.fenrenex.android.R;
import org.fenrenex.android.account.CreateAccountDialog;
import org.fenrenex.android.account.LoginExistingDialog;
import org.fenrenex.android.account.LoginTask;
import org.fenrenex.android.account.OnlineOrOfflineDialog;
import org.fenrenex.android.account.SocialLoginDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.local.ClientController;
import org.fenrenex.game.controller.local.LocalController;
import org.fenrenex.game.lifecycle.Callback;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.option.SingleVariantSpec;
import org.fenrenex.game.option.VariantSpec;
import org.fenrenex.game.session.GameSession;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LocalAccounts;
import org.fenrenex.marked.MarkedLifecycle;
import org.fenrenex.statemachine.StateListener;
import org.fenrenex.statemachine.StateMachine;

public class PlayStateMachine extends StateMachine<PlayState, PlayEvent> {

    private final GameApplication application;

    private final GameSession session;

    private final GamePlayActivity activity;

    /**
     * Runs queued events and the robot-player setup; it is reset whenever PLAYING is left.
     */
    private final MarkedLifecycle executor;

    /**
     * Makes enterResume show the intro or help dialog at most once; only a RESTART clears it.
     */
    private boolean dialogShown;

    public PlayStateMachine(GamePlayActivity activity, MarkedLifecycle executor) {
        // The annotation classes tell the base class which methods handle entry, exit and events.
        super(null, PlayState.class, PlayEvent.class, OnEnter.class, OnExit.class, OnEvent.class);

        this.application = activity.getGameApplication();
        this.session = activity.getGameController();

        subscribe(new StateListener("GamePlay"));

        this.activity = activity;
        this.executor = executor;

        // The activity field must be assigned before this call, because configureTransitions reads
        // it.
        configureTransitions();

        // START is set only after every transition exists.
        setState(PlayState.START);

    }

    private void configureTransitions() {
        // These four states all return to RESUME when the activity resumes.
        addTransitions(EnumSet.of(PlayState.START, PlayState.PAUSE, PlayState.SHOW_HELP, PlayState.SELECT_DEFAULT_OPTIONS), PlayEvent.ON_RESUME, PlayState.RESUME);
        addTransition(PlayState.RESUME, PlayEvent.HELP_REQUIRED, PlayState.SHOW_HELP);
        addTransition(PlayState.RESUME, PlayEvent.DEFAULT_OPTIONS_REQUIRED, PlayState.SELECT_DEFAULT_OPTIONS);
        // Outside debug mode, GO_OFFLINE is RESUME's only route to loading, and none of the login
        // states can be reached.
        if (!activity.getGameApplication().isDebug()) {
            addTransition(PlayState.RESUME, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);
        }
        else {
            addTransition(PlayState.RESUME, PlayEvent.LOGIN_SENT, PlayState.LOGGING_IN);
            addTransition(PlayState.RESUME, PlayEvent.LOGIN_REQUIRED, PlayState.SELECT_LOGIN);
            addTransition(PlayState.SELECT_LOGIN, PlayEvent.CREATE_ACCOUNT, PlayState.CREATE_ACCOUNT);
            addTransition(PlayState.SELECT_LOGIN, PlayEvent.LOGIN_EXISTING, PlayState.LOGIN_EXISTING);
            addTransition(PlayState.SELECT_LOGIN, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);
            addTransition(PlayState.SELECT_LOGIN, PlayEvent.LOGGED_IN, PlayState.LOAD_CURRENT);
            addTransition(PlayState.SELECT_LOGIN, PlayEvent.LOGIN_SENT, PlayState.LOGGING_IN);
            addTransition(PlayState.CREATE_ACCOUNT, PlayEvent.LOGIN_SENT, PlayState.CREATING_ACCOUNT);
            addTransition(PlayState.CREATE_ACCOUNT, PlayEvent.CREATE_CANCELLED, PlayState.SELECT_LOGIN);
            addTransition(PlayState.CREATING_ACCOUNT, PlayEvent.LOGIN_FAILED, PlayState.CREATE_ACCOUNT);
            addTransition(PlayState.CREATING_ACCOUNT, PlayEvent.LOGGED_IN, PlayState.LOAD_CURRENT);
            addTransition(PlayState.LOGIN_EXISTING, PlayEvent.LOGIN_CANCELLED, PlayState.SELECT_LOGIN);
            addTransition(PlayState.LOGIN_EXISTING, PlayEvent.LOGIN_SENT, PlayState.LOGGING_IN);
            addTransition(PlayState.LOGGING_IN, PlayEvent.LOGGED_IN, PlayState.LOAD_CURRENT);
            addTransition(PlayState.LOGGING_IN, PlayEvent.LOGIN_FAILED, PlayState.SELECT_LOGIN);

            // Only in debug mode can a match download be abandoned for the local game, and can a
            // game download from PLAYING lead to REPLAYING.
            addTransition(PlayState.DOWNLOADING_MATCH, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);

            addTransition(PlayState.PLAYING, PlayEvent.GAME_DOWNLOAD_INITIATED, PlayState.DOWNLOADING_GAME);
            addTransition(PlayState.DOWNLOADING_GAME, PlayEvent.GAME_DOWNLOAD_SUCCEEDED, PlayState.REPLAYING);
            addTransition(PlayState.DOWNLOADING_GAME, PlayEvent.GAME_DOWNLOAD_FAILED, PlayState.LOAD_CURRENT);
        }

        addTransition(PlayState.RESUME, PlayEvent.LOAD_NEEDED, PlayState.LOAD_CURRENT);
        addTransition(PlayState.PLAYING, PlayEvent.MATCH_ENDED, PlayState.RESUME);
        addTransition(PlayState.PLAYING, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);
        addTransition(PlayState.PLAYING, PlayEvent.RESET, PlayState.RESUME);
        addTransition(PlayState.PLAYING, PlayEvent.LOGIN_REQUIRED, PlayState.SELECT_LOGIN);
        addTransition(PlayState.PLAYING, PlayEvent.OPTIONS_CHANGED, PlayState.LOAD_CURRENT);
        addTransition(PlayState.PLAYING, PlayEvent.REPLAY_STARTED, PlayState.REPLAYING);
        addTransition(PlayState.PLAYING, PlayEvent.ON_DESTROY, PlayState.STOP);
        addTransition(PlayState.NEW_MATCH, PlayEvent.DOWNLOAD_MATCH_STARTED, PlayState.DOWNLOADING_MATCH);
        addTransition(PlayState.DOWNLOADING_MATCH, PlayEvent.MATCH_LOADED, PlayState.PLAYING);
        addTransition(PlayState.LOAD_CURRENT, PlayEvent.LOAD_FAILED, PlayState.NEW_MATCH);
        addTransition(PlayState.LOAD_CURRENT, PlayEvent.LOADED_MATCH_DONE, PlayState.NEW_MATCH);
        addTransition(PlayState.LOAD_CURRENT, PlayEvent.LOAD_SUCCEEDED, PlayState.PLAYING);
        addTransition(PlayState.REPLAYING, PlayEvent.RESUME_REPLAYED, PlayState.LOAD_CURRENT);
        addTransition(PlayState.REPLAYING, PlayEvent.RESET, PlayState.LOAD_CURRENT);

        // Every state marked PAUSABLE gets ON_PAUSE to PAUSE and ON_DESTROY to STOP; PAUSE gets
        // its own ON_DESTROY transition below.
        for (PlayState state : PlayState.class.getEnumConstants()) {
            if (!state.is(PlayState.Marker.PAUSABLE))
                continue;

            addTransition(state, PlayEvent.ON_PAUSE, PlayState.PAUSE);
            addTransition(state, PlayEvent.ON_DESTROY, PlayState.STOP);
        }

        addTransition(PlayState.PAUSE, PlayEvent.ON_DESTROY, PlayState.STOP);

        // RESTART returns to RESUME only from PLAYING or DOWNLOADING_MATCH; eventRestart rebuilds
        // the screen.
        addTransition(PlayState.PLAYING, PlayEvent.RESTART, PlayState.RESUME);
        addTransition(PlayState.DOWNLOADING_MATCH, PlayEvent.RESTART, PlayState.RESUME);
    }

    /**
     * The activity itself serves as the notifier that dialogs call back into.
     */
    public GamePlayActivity newNotifier() {
        return activity;
    }

    public void postEvent(final PlayEvent event) {
        // The event runs later on the executor, labelled "EVENT: " plus the event name, rather
        // than inside the caller's stack.
        executor.executeMarked(new Runnable() {

            @Override
            public void run() {
                fire(event);
            }

        }, "EVENT: " + event);
    }

    @OnEnter(PlayState.START)
    public void enterStart() {
        // A new GameContainer is installed before any dialog or menu is shown.
        GameContainer<?> screen = new GameContainer<>(activity, executor, null);
        activity.setScreen(screen);

    }

    @OnEvent(PlayEvent.RESTART)
    public void eventRestart() {
        // Cleared so the next RESUME shows the intro or help dialog again.
        dialogShown = false;

        GameContainer<?> screen = new GameContainer<>(activity, executor, null);
        activity.setScreen(screen);

        if (application.hasMenu())
            activity.hideMenu();
    }

    @OnEnter(PlayState.RESUME)
    public void enterResume() {

        if (!dialogShown) {
            // The application's own game view is preferred; the help dialog is tried only when
            // there is none.
            GameDialog view = application.createGameView(activity);

            if (view == null) {
                view = HelpDialog.showIfAvailable(activity);
            }

            if (view != null) {
                dialogShown = true;
                // Cancelling the dialog calls fireResumeEvent on the activity; with dialogShown
                // now true, that later pass skips the dialog and goes on.
                view.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        newNotifier().fireResumeEvent();
                    }
                });
                // HELP_REQUIRED moves to SHOW_HELP, and the return keeps the menu and loading
                // steps from running under the dialog.
                fire(PlayEvent.HELP_REQUIRED);
                return;
            }
        }

        activity.showMenu();

        // Play needs default options: a SingleVariantSpec can create them directly, while any
        // other spec fires DEFAULT_OPTIONS_REQUIRED to open the options chooser.
        if (!activity.hasCurrentOptions() && activity.getDefaultOptions() == null) {
            // we have to have default options
            VariantSpec optionsHolder = application.getOptionsHolder();
            if (application.getOptionsHolder() instanceof SingleVariantSpec) {
                activity.setDefaultOptions((GameOptions) optionsHolder.createOptions());
            }
            else {
                fire(PlayEvent.DEFAULT_OPTIONS_REQUIRED);
                return;
            }
        }

        LocalAccounts storeSession = application.getStoreSession();
        // The branches are: online goes straight to loading; not online and not debug goes
        // offline; debug mode without a session tries to log in.
        if (storeSession.isOnline()) {
            fire(PlayEvent.LOAD_NEEDED);
        }

        else if (!application.isDebug()) {
            fire(PlayEvent.GO_OFFLINE);
        }

        else {
            String userName = storeSession.getUserName();
            AccountType accountType = storeSession.getAccountType();

            if (userName == null) {
                fire(PlayEvent.LOGIN_REQUIRED);
            }
            else {
                // GOOGLEPLUS and FACEBOOK fire nothing here. FENRENEX starts a LoginTask with the
                // stored password. Any other type throws.
                switch (accountType) {
                case GOOGLEPLUS:
                case FACEBOOK:
                    break;

                case FENRENEX: {
                    Resources resources = application.getResources();
                    String title = resources.getString(R.string.g4a_loginProgressTitle);
                    String message = resources.getString(R.string.g4a_loginProgressMessage, userName);
                    GameStoreClient client = application.getGameStore();
                    LoginTask loginTask = new LoginTask(this, client, client.getLoginUrl());
                    loginTask.startLogin(accountType, userName, storeSession.getPassword(userName), null, "", title, message);
                    break;
                }

                default:
                    throw new RuntimeException(String.valueOf(storeSession.getAccountType()));
                }
            }
        }

    }

    @OnEnter(PlayState.SELECT_DEFAULT_OPTIONS)
    public void enterSelectDefaultOptions() {
        activity.showOptionsChooser();
    }

    @OnEnter(PlayState.SELECT_LOGIN)
    public void enterSelectLogin() {
        GameDialog dialog;
        if (application.usesCustomLayout())
            dialog = new SocialLoginDialog(activity, this);
        else
            dialog = new OnlineOrOfflineDialog(activity, this);
        dialog.show();
    }

    @OnExit(PlayState.SELECT_LOGIN)
    public void exitSelectLogin() {
    }

    @OnEnter(PlayState.CREATE_ACCOUNT)
    public void enterCreateAccount() {
        new CreateAccountDialog(activity, this, application.getGameStore()).show();
    }

    @OnEnter(PlayState.LOGIN_EXISTING)
    public void enterLoginExisting() {
        new LoginExistingDialog(activity, this, application.getGameStore()).show();
    }

    @OnEvent(PlayEvent.LOGGED_IN)
    public void onLoggedIn() {
        // A non-null notice is parsed as a URI and opened in a browser activity.
        String notice = application.getGameStore().getNotice();
        if (notice != null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notice));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(browserIntent);
        }
    }

    @OnEnter(PlayState.LOGGING_IN)
    public void enterLoggingIn() {
        application.getStoreSession().login();
    }

    @OnEvent(PlayEvent.GO_OFFLINE)
    public void eventGoOffline() {
        LocalAccounts storeSession = application.getStoreSession();
        // The stored account is cleared before login() is called.
        storeSession.clear();
        application.getStoreSession().login();
        activity.submitRating();
    }

    @OnEnter(PlayState.PLAYING)
    public void enterPlaying() {
        // The history setting follows the connection: it is included only while online.
        boolean connected = application.getStoreSession().isOnline();
        activity.setConnected(connected);
        session.setIncludeHistory(connected);

        GameModel model = session.getCurrentModel();
        application.getReport().setModel(model);

        addPlayers();

        application.getTestRunner().startGame();
        activity.playMusic(application.getLayoutId());
    }

    @OnExit(PlayState.PLAYING)
    public void exitPlaying() {
        // The game is saved while the model is still bound to the session, and the executor is
        // reset only after unbinding.
        activity.stopMusic();
        application.getTestRunner().stopGame();
        activity.saveGame();
        session.unbindModel();
        executor.reset();
    }

    @OnEvent(PlayEvent.MATCH_ENDED)
    public void onMatchEnded() {

    }

    @OnEvent(PlayEvent.RESET)
    public void onReset() {
    }

    @OnEnter(PlayState.LOAD_CURRENT)
    public void enterLoadCurrent() {
        // There are three outcomes: the load fails, or the model is at Stage.SESSION, and both
        // lead to NEW_MATCH; any other stage goes to PLAYING.
        if (!activity.loadGame()) {
            fire(PlayEvent.LOAD_FAILED);
        }
        else {
            GameModel model = session.getCurrentModel();
            if (model.getStage() == Stage.SESSION)
                fire(PlayEvent.LOADED_MATCH_DONE);
            else
                fire(PlayEvent.LOAD_SUCCEEDED);
        }
    }

    @OnEnter(PlayState.NEW_MATCH)
    public void enterNewMatch() {
        // Fired before the download starts, so the machine is already in DOWNLOADING_MATCH, the
        // state LoadMatchTask requires before it starts a match.
        fire(PlayEvent.DOWNLOAD_MATCH_STARTED);
        activity.downloadNextMatch();
    }

    private void addPlayers() {
        // The local session comes from the same getGameController() call that set the field.
        final GameSession session = activity.getGameController();
        final GameOptions options = application.getGameModel().getOptions();
        String name = activity.getResources().getString(R.string.g4a_player);
        // The human player always takes seat 0.
        PlayerInfo playerInfo = new PlayerInfo(name, 0, false);
        final PlayerOptions playerOptions = new PlayerOptionsImpl();
        session.addPlayer(playerInfo, playerOptions);

        // On Chromium, the first seat's client controller saves the game on every callback;
        // nothing is set if the seat or controller is missing or of another type.
        if (AppConfig.isChromium()) {
            // save the game each time the client controller of the first seat calls back
            GameSlot slot = session.getSeatController(0);
            if (slot != null) {
                LocalController controller = slot.getController();
                if (controller != null && controller instanceof ClientController) {
                    ClientController clientController = (ClientController) controller;
                    clientController.setCallback(new Callback() {

                        @Override
                        public void call() {
                            activity.saveGame();
                        }

                    });
                }
            }
        }

        String robotName = application.getRobotOptions().getRobotName();
        // With no configured robot name, the rules' default for these options is used.
        if (robotName == null)
            robotName = activity.getGameRules().findDefault(options);

        final String finalRobotName = robotName;

        // The robots are added on the executor, one per remaining seat, e.g. 4 seats give robots
        // at seats 1, 2 and 3, all sharing the human's PlayerOptions instance.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                int playerCount = options.getSeatCount();
                for (int index = 1; index < playerCount; index++) {
                    PlayerInfo playerInfo = new PlayerInfo(finalRobotName, index, true);
                    session.addRobotPlayer(playerInfo, playerOptions);
                }
            }
        });

        // Called right after the human is added and the robot job is queued.
        session.scheduleActivationCheck();
    }

}
