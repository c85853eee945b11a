/*
 * Runs the play screen. It builds the board, an ad bar and a sliding button menu in code, ties a
 * GameSession's lifecycle callbacks to UI updates, and sends user actions and match outcomes to a
 * PlayStateMachine as PlayEvents. Game state is written as serialized files in app-private
 * storage, and loadGame reads them back only when a stored version file passes a version check. A
 * match starts through downloadNextMatch, then startMatch or startNextMatch, each of which sets
 * the match on the application, starts it on the session, saves and fires an event. Billing
 * restores or grants the "hint", "ad_removal" and "time_machine" SKUs. One MainEventQueue, created
 * in onCreate, is shared by the session, the state machine, the ratings dialog and saveAsync.
 */
package org.fenrenex.android.play;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.android.AppConfig;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.account.LoginTask;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.ad.AdManager;
import org.fenrenex.android.ad.AdProvider;
import org.fenrenex.android.ad.AdSession;
import org.fenrenex.android.analytics.Analytics;
import org.fenrenex.android.analytics.InstallReceiver;
import org.fenrenex.android.billing3.BillingHelper;
import org.fenrenex.android.billing3.BillingResult;
import org.fenrenex.android.billing3.Inventory;
import org.fenrenex.android.billing3.Purchase;
import org.fenrenex.android.option.AppSettings;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.option.InterfaceSettingsDialog;
import org.fenrenex.android.option.SettingsDialog;
import org.fenrenex.android.rating.EndMatchDialog;
import org.fenrenex.android.rating.RatingsDialog;
import org.fenrenex.android.report.CrashReporter;
import org.fenrenex.android.shop.ShopDialog;
import org.fenrenex.android.support.MainEventQueue;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.android.support.Tooltip;
import org.fenrenex.android.support.Tooltips;
import org.fenrenex.android.test.AutoplayScenario;
import org.fenrenex.android.test.Scenario;
import org.fenrenex.android.test.ScenarioRunner;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.fsm.StateLogger;
import org.fenrenex.statemachine.StateMachine;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.controller.local.ControllerFactory;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.handler.Factory;
import org.fenrenex.game.lifecycle.AbstractStageLogger;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.SingleVariantSpec;
import org.fenrenex.game.rating.RatingProvider;
import org.fenrenex.game.robot.RobotFactoryRegistry;
import org.fenrenex.game.session.GameSession;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.logging.Logger;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.security.principal.Principal;
import org.fenrenex.security.PrincipalImpl;
import org.fenrenex.util.SoftwareVersion;

/**
 * Activity that owns the game session, the play state machine, the menu and the ad, billing and
 * music resources for one play screen. Clicks on menu buttons arrive through View.OnClickListener.
 * Options-menu items arrive through MenuItem.OnMenuItemClickListener. Options accepted in the full
 * settings dialog arrive through OptionsListener.
 */
public class GamePlayActivity extends FenreNexActivity implements MenuItem.OnMenuItemClickListener,
		View.OnClickListener, GameSettingsDialog.OptionsListener {

	/**
	 * task that's going to load next match.
	 */
	private LoadMatchTask matchLoader;

	/**
	 * Options accepted by the user, saved with the next game save.
	 */
	private GameOptions pendingOptions;

	/**
	 * Default options, loaded from the options file.
	 */
	private GameOptions defaultOptions;

	/**
	 * Current options.
	 */
	private GameOptions currentOptions;

	/**
	 * Non-null exactly while the autoplay started from options item 4 runs; that item starts
	 * autoplay when this is null and stops it otherwise.
	 */
	private Scenario autoplayScenario;

	/**
	 * Kept so the click handler can switch this item's title between start and stop.
	 */
	private MenuItem scenarioMenuItem;

	/**
	 * Becomes true only after billing setup succeeds while the helper still exists. It decides
	 * whether the shop button, the in-cart hint and time machine icons and openShop are available.
	 */
	private boolean billingReady;

	private ShopDialog shopDialog;

	/**
	 * Current ad session. scheduleAd destroys and replaces it at most once every 5 seconds, and
	 * onPause destroys it and sets it to null.
	 */
	private AdSession adView;

	/**
	 * Created on the UI thread in onCreate; runs the delayed ad refresh and the menu auto-close
	 * checks.
	 */
	private Handler handler;

	/**
	 * False between onPause and onResume; scheduleAd creates no new ad session while false.
	 */
	private boolean resumed;

	/**
	 * Time of the last click or menu opening; scheduleAutoClose closes the menu once 30 seconds
	 * pass without an update.
	 */
	private long lastTouchTime;

	/**
	 * Incremented on each onResume. A delayed ad refresh compares the count it captured with this
	 * value, so only the chain started by the latest resume keeps rescheduling.
	 */
	private int resumeCount;

	/**
	 * Set when the match was reset; passed on with the next match request.
	 */
	private boolean resetRequested;

	/**
	 * Installed as the default uncaught-exception handler in onCreate; onStart sends its pending
	 * reports.
	 */
	private CrashReporter crashReporter;

	/**
	 * Null when no music plays. playMusic creates it, stopMusic releases it and sets it back to
	 * null, and the pause and resume helpers do nothing while it is null.
	 */
	private MediaPlayer musicPlayer;

	/**
	 * Null when purchases are disabled and after onDestroy; billing callbacks check it to see
	 * whether the activity was torn down.
	 */
	private BillingHelper billingHelper;

	/**
	 * Blocks a second launchPurchase until the purchase listener clears the flag.
	 */
	private boolean purchaseInProgress;

	private GameApplication app;

	/**
	 * Receives every PlayEvent from this activity; most menu clicks act only while it is in
	 * PLAYING.
	 */
	private PlayStateMachine stateMachine;

	/**
	 * Created before the session and the state machine, which both receive it, so game work, saves
	 * and state changes run through one queue.
	 */
	private MainEventQueue executor;

	/**
	 * Built in initGameController and registered with the application; its lifecycle callbacks
	 * drive the hint button, saves and MATCH_ENDED.
	 */
	private GameSession gameController;

	private RobotFactoryRegistry<?> gameRules;

	/**
	 * root view that contains the main content view, the top bar and the menu
	 */
	private FrameLayout rootLayout;
	/**
	 * Fills rootLayout under the bars; refreshed on each turn start and turn end and used to show
	 * hint hosts.
	 */
	private BoardView boardView;

	/**
	 * View set by setGameView; it replaces the previous one and sits at index 0 of rootLayout,
	 * behind the board.
	 */
	private View contentView2;

	private LinearLayout menuPanel;

	/**
	 * The button that toggles the menu panel.
	 */
	private ImageButton menuToggle;

	private ImageButton accountButton;

	private ImageButton timeMachineButton;

	private ImageButton resetButton;

	private ImageButton settingsButton;

	private ImageButton ratingsButton;

	private ImageButton infoButton;

	private ImageButton hintButton;

	private ImageButton shopButton;

	private ImageButton reportButton;

	/**
	 * The frame layout for the menu, contains the "open" button and the menu proper
	 */
	private FrameLayout menuContainer;

	/**
	 * Horizontal row holding an invisible filler and the menu panel; its layout animation slides
	 * the panel in.
	 */
	private LinearLayout menuSlide;

	/**
	 * Top bar, contains padding space and the ads.
	 */
	private LinearLayout topBar;

	/**
	 * bar that contains ads on the right.
	 */
	private LinearLayout adBar;

	/**
	 * Holds the ad view inside {@link #adBar}.
	 */
	private ViewGroup adHolder;

	/**
	 * Menu is open or not.
	 */
	private boolean menuOpen;

	/**
	 * Time in milliseconds of the last ad session creation; scheduleAd compares it with the clock
	 * to keep a 5-second minimum between sessions.
	 */
	long lastAdTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class must finish its setup before getGameApplication and the window calls
		// below.
		super.onCreate(savedInstanceState);

		app = getGameApplication();

		// Created here so that postDelayed runnables run on the main thread that created the
		// activity.
		handler = new Handler();
		resumed = true;

		Intent intent = getIntent();
		// Whether the SCENARIO extra is present sets the global test mode before any later step
		// reads it.
		String scenario = intent.getStringExtra("SCENARIO");
		AppConfig.testMode = scenario != null;
		recordInstall();

		// Installed for all threads, so crashes anywhere in the process reach the crash reporter.
		crashReporter = new CrashReporter(this);
		Thread.setDefaultUncaughtExceptionHandler(crashReporter);

		// Android accepts window features only before content is set, so this must stay ahead of
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		AppSettings options = app.getOptionsStore();
		// When the options store reports isDisabled(), the window goes fullscreen and the system
		// bars are dimmed.
		if (app.getOptionsStore().isDisabled()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// hide the system UI through reflection where the API is available
			View mainView = getWindow().getDecorView();
			try {
				// getField and getMethod throw on API levels without these members; the catch
				// below prints the error and leaves the window as it is.
				Field slp = View.class.getField("SYSTEM_UI_FLAG_LOW_PROFILE");
				Method ssv = View.class.getMethod("setSystemUiVisibility", Integer.TYPE);
				if (ssv != null && slp != null) {
					System.err.println("calling method at " + System.currentTimeMillis());
					ssv.invoke(mainView, slp.getInt(null));
					System.err.println("calling method done at " + System.currentTimeMillis());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Any settings change re-applies the music volume to the player that is running.
		options.addChangeListener(new AppSettings.SettingsListener() {

			@Override
			public void onSettingsChanged() {
				GamePlayActivity.this.onVolumeChanged();
			}

		});

		executor = new MainEventQueue();

		// A URL extra becomes the user name and is also used by startSession to derive the
		// scenario address.
		String dist = intent.getStringExtra("URL");
		if (dist != null) {
			app.setUserName(dist);
		}

		// The session and any scenario start before the layout exists.
		startSession(dist, scenario);
		/*
		 * setup the game layout programmatically
		 */
		rootLayout = new FrameLayout(this);
		setContentView(rootLayout);

		// The board is added first, then the top bar, then the menu, so the later views draw above
		// the board.
		createBoardView();
		createTopBar();

		createMenu();
		// When app.hasMenu() is true, the menu container and the top bar start hidden; showMenu
		// makes them visible again.
		if (app.hasMenu()) {
			hideMenu();
		}

		initGameController();

		stateMachine = new PlayStateMachine(this, executor);

		// Each state transition is logged at INFO level through the activity's logger.
		stateMachine.subscribe(new StateLogger<PlayState, PlayEvent>("FSM") {

			@Override
			protected void log(String message) {
				GamePlayActivity.this.log(LogLevel.INFO, message);
			}
		});

		app.getReport().setActivity(this);

		defaultOptions = loadDefaultOptions();
		// Stored defaults whose class differs from the class the options holder creates are
		// dropped, so a file written for another options type counts as absent.
		if (defaultOptions != null) {
			if (app.getOptionsHolder().createOptions().getClass() != defaultOptions.getClass())
				defaultOptions = null;
		}

		// Billing setup and ad preparation run asynchronously; billingReady stays false until
		// setup reports success.
		setupBilling();
		app.getAdManager().prepare(this);
		// Gives the state machine its first ON_RESUME unless it is already in PLAYING.
		fireResumeEvent();

		// The disclaimer check is skipped entirely when AppConfig.emulatorAdsBlocked is set.
		if (!AppConfig.emulatorAdsBlocked)
			checkDisclaimer();

	}

	private void checkDisclaimer() {
		// An existing game-wide options file shows the app was used before, so the disclaimer is
		// recorded as accepted without being shown.
		GameOptions options = loadOptionsFile(app.getGameName() + ".options");
		if (options != null) {
			acceptDisclaimer();
		} else {
			SharedPreferences settings = getSharedPreferences("disclaimer", Context.MODE_PRIVATE);
			// The dialog only appears while the "accepted" key is missing from the "disclaimer"
			// preferences.
			if (!settings.contains("accepted")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.g4a_disclaimer_title);
				builder.setMessage(R.string.g4a_disclaimer_body);
				// Not cancelable, so the accept button is the only way to dismiss it, and that
				// button records acceptance.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.g4a_acceptButton,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								acceptDisclaimer();
							}
						});
				Dialog d = builder.show();
				// The message view can be looked up only after show() has created it; the movement
				// method makes links in the body text clickable.
				TextView messageText = (TextView) d.findViewById(android.R.id.message);
				messageText.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	private void acceptDisclaimer() {
		SharedPreferences settings = getSharedPreferences("disclaimer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("accepted", true);
		// commit() writes the flag synchronously before returning.
		editor.commit();
	}

	private void setupBilling() {
		// With purchases disabled no helper is created, so billingHelper stays null and every
		// billing path below does nothing.
		if (app.isPurchaseEnabled()) {
			billingHelper = new BillingHelper(this, app.getLegacyId());
			// Setup finishes asynchronously; the listener can run after onDestroy has set the
			// helper to null, which the check at the else branch handles by skipping the inventory
			// query.
			billingHelper.startSetup(new BillingHelper.SetupListener() {
				@Override
				public void onSetupFinished(BillingResult result) {
					if (!result.isSuccess()) {
						Log.d("G4A", "Problem setting up in-app billing: " + result);
						GamePlayActivity.this.billingReady = false;
					} else if (GamePlayActivity.this.billingHelper != null) {
						GamePlayActivity.this.billingReady = true;
						GamePlayActivity.this.queryInventory();
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("G4A", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The billing helper sees the result first; results it does not claim, or all results when
		// there is no helper, go to the base class.
		if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("G4A", "onActivityResult handled by IABUtil.");
		}
	}

	private void recordInstall() {
		InstallReceiver.recordFirstVersion(this);
	}

	public void queryInventory() {
		if (billingHelper != null) {
			try {
				// The inventory query is asynchronous. If the helper throws IllegalStateException,
				// the user is asked to retry and the pending asynchronous operation is cancelled.
				billingHelper.queryInventory(new BillingHelper.InventoryListener() {
					@Override
					public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
						Log.d("G4A", "Query inventory finished.");

						// Have we been disposed of in the meantime? If so, quit.
						if (GamePlayActivity.this.billingHelper == null)
							return;

						// Is it a failure?
						if (result.isFailure()) {
							Log.e("G4A", "Failed to query inventory: " + result);
							return;
						}

						Log.d("G4A", "Query inventory was successful.");

						// After each successful query, every owned SKU among the three is granted
						// again, so purchases are restored on every setup.
						GamePlayActivity.this.restorePurchase("hint", inventory);
						GamePlayActivity.this.restorePurchase("ad_removal", inventory);
						GamePlayActivity.this.restorePurchase("time_machine", inventory);
					}
				});
			} catch (IllegalStateException ex) {
				Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
				billingHelper.cancelAsyncOperation();
			}
		}
	}

	private void restorePurchase(String sku, Inventory inventory) {
		// Grants only SKUs for which the inventory holds a purchase; missing ones are left as they
		// are.
		if (inventory.getPurchase(sku) != null)
			grantPurchase(sku);
	}

	private void grantPurchase(String sku) {
		// The SKU is recorded on the application. "ad_removal" also hides the top bar at once, and
		// hideDialogs refreshes an open shop dialog so it reflects the new purchase.
		app.markFlagSeen(sku);

		if (sku.equals("ad_removal")) {
			hideTopBar();
		}

		// update UI accordingly
		hideDialogs();
	}

	public PlayStateMachine getStateMachine() {
		return stateMachine;
	}

	/**
	 * Starts the session and, if a scenario class is given, runs that scenario.
	 * 
	 * @param dist
	 * @param scenario
	 */
	private void startSession(String dist, String scenario) {
		String url = null;
		if (dist != null) {
			// The scenario URL is everything before the last slash plus "/scenario", so "x/y/z"
			// becomes "x/y/scenario". A value must contain a slash, because lastIndexOf returns -1
			// otherwise and substring(0, -1) throws.
			int slashPos = dist.lastIndexOf('/');
			url = dist.substring(0, slashPos) + "/scenario";
		}

		// The test environment is started even without a scenario; the last argument tells it
		// whether a scenario will run.
		app.startTest(this, executor, url, scenario != null);

		if (scenario != null) {
			System.err.println("Url: " + url);
			runScenario(scenario);
		}

	}

	/**
	 * Instantiates and runs the scenario class with the given name.
	 * 
	 * @param className
	 */
	private void runScenario(String className) {
		System.err.println("Scenario: " + className);
		try {
			// The class is loaded without static initialization, and anything that is not a
			// Scenario is rejected before an instance is created.
			Class<?> clazz = Class.forName(className, false, GamePlayActivity.class.getClassLoader());
			if (!Scenario.class.isAssignableFrom(clazz)) {
				System.err.println("Not a scenario class: " + className);
				return;
			}
			// newInstance needs an accessible no-argument constructor; access and instantiation
			// failures are caught below and only printed.
			Scenario scenario = clazz.asSubclass(Scenario.class).newInstance();

			// Scenarios named by the launch intent pass true, so the runner finishes when they
			// end; autoplay passes false.
			startScenario(scenario, true);
		} catch (ClassNotFoundException e) {
			System.err.println("Cannot find scenario class: " + className);
		} catch (IllegalAccessException e) {
			System.err.println("Cannot create scenario " + className + ": " + e.getMessage());
		} catch (InstantiationException e) {
			System.err.println("Cannot create scenario " + className + ": " + e.getMessage());
		}
	}

	private void startScenario(Scenario scenario, boolean finishOnEnd) {
		ScenarioRunner runner = app.getTestRunner();
		// The flag must be set before start, because the runner reads it when the scenario ends.
		runner.setFinishOnEnd(finishOnEnd);
		runner.start(scenario);
	}

	private void initGameController() {
		GameFactory gameFactory = app.getGameRules();
		ControllerFactory ratingFactory = app.getRatings();
		Factory controllerFactory = app.createMatchView(this, executor);

		gameRules = app.getGameEngine();

		// The session's own ControllerFactory is written fully qualified because the local
		// ControllerFactory type is imported.
		org.fenrenex.game.session.ControllerFactory sessionControllerFactory = new org.fenrenex.game.session.ControllerFactory(
				ratingFactory, controllerFactory, gameRules);
		gameController = new GameSession(gameFactory, sessionControllerFactory, executor);
		app.setGameRunner(gameController);

		// When a match ends, the controller is started again. When the session ends, MATCH_ENDED
		// is posted. Each turn start and turn end toggles the hint button and refreshes the board.
		gameController.addLifecycleListener(new StageAdapter() {
			@Override
			protected void onMatchEnd() {
				GamePlayActivity.this.getGameController().startController();
			}

			@Override
			protected void onSessionEnd() {
				GamePlayActivity.this.onMatchEnded();
			}

			@Override
			protected void onTurnStart() {
				GamePlayActivity.this.onGameReady();
			}

			@Override
			protected void onTurnEnd() {
				GamePlayActivity.this.onGameBusy();
				// A save is queued at a turn end only while the public model's past-move list is
				// empty.
				if (GamePlayActivity.this.gameController.getCurrentModel().getPublicModel().getPastMoves().size() == 0)
					GamePlayActivity.this.saveAsync();
			}
		});
		gameController.addLifecycleListener(new AbstractStageLogger("LC") {

			@Override
			protected void print(String message) {
				GamePlayActivity.this.log(LogLevel.INFO, message);
			}
		});

	}

	void onGameReady() {
		boardView.refresh();
		// The hint is enabled only when hints are unlocked and player 0 is active; onGameBusy
		// disables it again at each turn end.
		if (isRecordingEnabled() && app.getGameModel().isPlayerActive(0))
			hintButton.setEnabled(true);

	}

	void onGameBusy() {
		if (isRecordingEnabled())
			hintButton.setEnabled(false);
		boardView.refresh();
	}

	/**
	 * Informs the state machine that the match has ended.
	 */
	void onMatchEnded() {
		stateMachine.postEvent(PlayEvent.MATCH_ENDED);
	}

	public GameSession getGameController() {
		return gameController;
	}

	public RobotFactoryRegistry<?> getGameRules() {
		return gameRules;
	}

	private void createBoardView() {
		this.boardView = new BoardView(this);
		boardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(boardView);
	}

	private void createTopBar() {
		int apiLevel = AppConfig.readSdkInt();

		// Below API level 8, HTTP keep-alive is turned off through a system property before any ad
		// traffic starts.
		if (apiLevel < 8) {
			System.setProperty("http.keepAlive", "false");
		}

		Resources resources = getResources();

		topBar = new LinearLayout(this);
		// When isAdmobSecondary() is true the bar gets a black background.
		if (app.isAdmobSecondary())
			topBar.setBackgroundColor(Color.BLACK);

		topBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		topBar.setOrientation(LinearLayout.HORIZONTAL);

		TextView filler = new TextView(this);
		// The filler takes weight 1 with zero width, so it absorbs the free space and pushes the
		// ad bar to the right edge.
		filler.setLayoutParams(new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1));

		adBar = new LinearLayout(this);
		adBar.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		adBar.setOrientation(LinearLayout.HORIZONTAL);
		adBar.setGravity(Gravity.CENTER_VERTICAL);

		System.err.println("DIST: " + 1);

		// Without ads, adHolder stays null and the top bar is never attached to rootLayout,
		// although later visibility calls still act on it.
		if (AppConfig.shouldShowAds(this)) {
			// create the view that will hold the ad
			adHolder = new LinearLayout(this) {
				@Override
				public void dispatchWindowFocusChanged(boolean hasFocus) {
					try {
						super.dispatchWindowFocusChanged(hasFocus);
					} catch (Exception e1) {
						reportError("focus-error");
					}
				}

				@Override
				public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
					try {
						return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
					} catch (Exception e1) {
						reportError("focus-error-2");
					}
					return false;
				}

				@Override
				protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
					try {
						return super.drawChild(canvas, child, drawingTime);
					} catch (Exception e1) {
						reportError("draw-error");
					}
					return false;
				}

				@Override
				protected void onLayout(boolean changed, int l, int t, int r, int b) {
					try {
						super.onLayout(changed, l, t, r, b);
					} catch (Exception e1) {
						reportError("layout-error");
					}
				}

				private void reportError(String eventName) {
					// The placement id is used only when an ad session and its provider exist;
					// otherwise the event carries an empty id.
					String id = "";
					if (adView != null) {
						AdProvider sh = adView.getProvider();
						if (sh != null)
							id = sh.getPlacementId();
					}
					Analytics.trackEvent("error", eventName, id, 0L);
				}

			};

			int[] dimensions = app.getBannerSize();
			// Width is the banner width in dp converted to pixels plus 2 pixels; height is the
			// banner height plus 4 dp, converted. A 320x50 banner gets dipToPixels(320)+2 by
			// dipToPixels(54) pixels.
			int adHeight = dimensions[1] + 4; // add some margins

			int adWidth = ResourceHelper.dipToPixels(resources, dimensions[0]) + 2; // add margin extra space
			adHeight = ResourceHelper.dipToPixels(resources, adHeight);
			LinearLayout.LayoutParams adLayout = new LinearLayout.LayoutParams(adWidth,
					adHeight);
			adLayout.rightMargin = ResourceHelper.dipToPixels(resources, 2);
			adHolder.setLayoutParams(adLayout);

			// put the view into the adBar
			adBar.addView(adHolder);

			topBar.addView(filler);

			LinearLayout.LayoutParams adBarLayout = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// A 12 dp right margin keeps the ad bar away from the screen edge.
			adBarLayout.rightMargin = ResourceHelper.dipToPixels(resources, 12);

			topBar.addView(adBar, adBarLayout);
			rootLayout.addView(topBar);
		}

	}

	int getResumeCount() {
		return resumeCount;
	}

	void scheduleAd() {
		// A new session is created only while the menu is closed, the activity is resumed and more
		// than 5000 ms have passed since the last one; the previous session is destroyed first.
		if (!menuOpen) {
			if (resumed) {
				long time = System.currentTimeMillis();
				if (time - lastAdTime > 5000) {
					AdManager provider = app.getAdManager();
					if (adView != null) {
						provider.destroySession(adView);
						adView = null;
					}
					String tracker = app.getGameName() + ".main";
					adView = provider.createSession(this, adHolder, tracker);
					lastAdTime = time;
				}
			}
		}

		// The delayed run repeats only if no resume happened in between. For example, resume 3
		// posts a check; after a pause, resume 4 starts its own chain, and the old runnable sees 3
		// and 4 differ and stops.
		final int count = resumeCount;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (count == getResumeCount())
					scheduleAd();
			}
		}, 120000);
	}

	/**
	 * Creates the sliding menu.
	 */
	private void createMenu() {
		// The container is added after the top bar, so the menu draws above both the board and the
		// ads.
		menuContainer = new FrameLayout(this);
		menuContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		rootLayout.addView(menuContainer);

		menuToggle = new ImageButton(this);
		menuToggle.setId(R.id.g4a_menuToggle);
		menuToggle.setBackgroundResource(R.drawable.g4a_button_menu_open);
		menuToggle.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		Tooltips.attach(this, menuToggle, new Tooltip(R.string.g4a_tt_menu_title, R.string.g4a_tt_menu_content));

		menuSlide = new LinearLayout(this);
		menuSlide.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// The slide is added before the toggle, so the toggle draws over the panel's left edge.
		menuContainer.addView(menuSlide);
		menuContainer.addView(menuToggle);

		// The invisible filler uses the toggle's drawable so that it takes the toggle's width,
		// which starts the panel buttons just right of the toggle.
		ImageButton menuFiller = new ImageButton(this);
		menuFiller.setBackgroundResource(R.drawable.g4a_button_menu_open);
		menuFiller.setVisibility(View.INVISIBLE);
		menuFiller.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		menuSlide.addView(menuFiller);

		menuPanel = new LinearLayout(this);
		menuPanel.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// The account button exists only in debug builds, so accountButton stays null otherwise;
		// onClick and setConnected both allow for that.
		if (app.isDebug()) {
			accountButton = createMenuButton(R.drawable.g4a_button_disconnected);
			accountButton.setId(R.id.g4a_menuAccount);
			Tooltips.attach(this, accountButton, new Tooltip(R.string.g4a_tt_menu_account_title,
					R.string.g4a_tt_menu_account_content));
			menuPanel.addView(accountButton);
		}

		resetButton = createMenuButton(R.drawable.g4a_button_reset_match);
		resetButton.setId(R.id.g4a_menuResetMatch);
		Tooltips.attach(this, resetButton, new Tooltip(R.string.g4a_tt_menu_reset_title,
				R.string.g4a_tt_menu_reset_content));
		menuPanel.addView(resetButton);

		timeMachineButton = createMenuButton(R.drawable.g4a_button_time_machine);
		timeMachineButton.setId(R.id.g4a_menuTimeMachine);
		Tooltips.attach(this, timeMachineButton, new Tooltip(R.string.g4a_tt_menu_time_machine_title,
				R.string.g4a_tt_menu_time_machine_content));
		menuPanel.addView(timeMachineButton);

		ratingsButton = createMenuButton(R.drawable.g4a_button_rankings);
		ratingsButton.setId(R.id.g4a_menuRatings);
		Tooltips.attach(this, ratingsButton, new Tooltip(R.string.g4a_tt_menu_rating_title,
				R.string.g4a_tt_menu_rating_content));
		menuPanel.addView(ratingsButton);

		settingsButton = createMenuButton(R.drawable.g4a_button_settings);
		settingsButton.setId(R.id.g4a_menuSettings);
		Tooltips.attach(this, settingsButton, new Tooltip(R.string.g4a_tt_menu_settings_title,
				R.string.g4a_tt_menu_settings_content));
		menuPanel.addView(settingsButton);

		infoButton = createMenuButton(R.drawable.g4a_button_info);
		infoButton.setId(R.id.g4a_menuInfo);
		// A long press opens the reporting toggle; a normal click goes to onClick and shows help.
		infoButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showReportingToggle();
				return true;
			}
		});

		menuPanel.addView(infoButton);

		hintButton = createMenuButton(R.drawable.g4a_button_hint);
		hintButton.setId(R.id.g4a_menuHint);
		Tooltips.attach(this, hintButton, new Tooltip(R.string.g4a_tt_menu_hint_title,
				R.string.g4a_tt_menu_hint_content));
		menuPanel.addView(hintButton);

		shopButton = createMenuButton(R.drawable.g4a_button_shopping);
		menuPanel.addView(shopButton);

		reportButton = createMenuButton(R.drawable.g4a_button_report);
		reportButton.setId(R.id.g4a_menuReport);
		menuPanel.addView(reportButton);
		// Hidden at creation; openMenu decides its visibility each time the menu opens.
		reportButton.setVisibility(View.GONE);

		menuToggle.setOnClickListener(this);

		// The panel starts invisible while still in the layout, so the slide keeps its size for
		// the animation.
		menuPanel.setVisibility(View.INVISIBLE);
		menuSlide.addView(menuPanel);
	}

	private ImageButton createMenuButton(int resource) {
		ImageButton button = new ImageButton(this);
		button.setBackgroundDrawable(getResources().getDrawable(resource));
		// Every menu button sends its clicks to this activity's onClick, which tells them apart by
		// identity.
		button.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		button.setLayoutParams(params);
		return button;
	}

	private void showReportingToggle() {
		final AppSettings settings = app.getOptionsStore();
		// The state is captured when the dialog opens, and button 0 stores its inverse, then saves
		// and closes the menu; the other button changes nothing.
		final boolean on = settings.isReportingEnabled();
		GameAlertDialog dialog = new GameAlertDialog(this, 2);
		dialog.setTitle(R.string.g4a_toggleReportingTitle);
		dialog.setMessageId(on ? R.string.g4a_disableReportingMsg : R.string.g4a_enableReportingMsg);
		dialog.setButtonTextId(0, on ? R.string.g4a_disableReportingButton
				: R.string.g4a_enableReportingButton);
		dialog.setButtonTextId(1, R.string.g4a_cancelButton);

		dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (arg1 == 0) {
					settings.setReportingEnabled(!on);
					settings.save(GamePlayActivity.this);
					closeMenu();
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void setGameView(View view) {
		// A previous view is removed first, with one retry if removal throws; both failures are
		// only logged, and the new view is added in any case.
		if (contentView2 != null) {
			try {
				rootLayout.removeView(contentView2);
			} catch (Exception e) {
				log(LogLevel.ERROR, e.getMessage());
				try {
					rootLayout.removeView(contentView2);
				} catch (Exception e2) {
					log(LogLevel.ERROR, "second attempt to remove view failed also: "
							+ e2.getMessage());
				}
			}
		}
		contentView2 = view;
		// Index 0 places the view beneath the board, the top bar and the menu.
		rootLayout.addView(contentView2, 0);
	}

	/** Called when the activity is about to be paused. */
	@Override
	public void onPause() {
		super.onPause();
		// The save is queued on the event queue, so it runs in order with pending game work
		// instead of blocking the pause.
		saveAsync();
		resumed = false;
		// The ad session is destroyed while paused; resumed being false keeps scheduleAd from
		// creating another until onResume.
		if (adView != null) {
			app.getAdManager().destroySession(adView);
			adView = null;
		}
		pauseMusic();
		app.onPauseGame();
	}

	/** Called when the activity will start interacting with the user. */
	@Override
	public void onResume() {
		super.onResume();
		app.onResumeGame();
		resumeMusic();
		// The time machine button follows isReportEnabled on every resume, since the unlock may
		// have changed while paused.
		if (isReportEnabled())
			timeMachineButton.setVisibility(View.VISIBLE);
		else
			timeMachineButton.setVisibility(View.GONE);

		resumed = true;
		// The increment ends any ad refresh chain from before this resume; the scheduleAd call
		// below starts the new one.
		resumeCount++;
		if (AppConfig.shouldShowAds(this))
			scheduleAd();
	}

	/**
	 * Fires the resume event unless the state machine is already playing.
	 */
	void fireResumeEvent() {
		if (!stateMachine.isIn(PlayState.PLAYING))
			stateMachine.fire(PlayEvent.ON_RESUME);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is disposed and the field set to null, so billing callbacks that arrive later
		// see null and return.
		if (billingHelper != null)
			billingHelper.dispose();
		billingHelper = null;
		stateMachine.fire(PlayEvent.ON_DESTROY);
	}

	@Override
	public void onClick(View view) {
		// Menu buttons act only in PLAYING; clicks in other states are ignored, but they still
		// count as touches for the auto-close timer.
		if (stateMachine.isIn(PlayState.PLAYING)) {
			if (view == menuToggle) {
				toggleMenu();
			} else if (view == ratingsButton) {
				Analytics.trackEvent("ui", "menu", "showRatings", null);
				showRatings();
			} else if (view == settingsButton) {
				Analytics.trackEvent("ui", "menu", "showSettings", null);
				showSettings();
			} else if (view == infoButton) {
				Analytics.trackEvent("ui", "menu", "showInfo", null);
				showInfo();
			} else if (view == accountButton) {
				logout();
			} else if (view == resetButton) {
				Analytics.trackEvent("ui", "menu", "reset", null);
				confirmReset();
			} else if (view == timeMachineButton) {
				Analytics.trackEvent("ui", "menu", "timeMachine", null);
				// Without the time machine unlocked, the button opens the shop instead.
				if (isReportEnabled()) {
					showReplayDialog();
				} else {
					openShop();
					trackEvent("menu-time-machine");
				}
			} else if (view == hintButton) {
				Analytics.trackEvent("ui", "menu", "showHint", null);
				// Without hints unlocked, the button opens the shop instead.
				if (isRecordingEnabled()) {
					useHint();
				} else {
					openShop();
					trackEvent("menu-hint");
				}
			} else if (view == shopButton) {
				Analytics.trackEvent("ui", "menu", "openShop", null);
				openShop();
				trackEvent("shop");
			} else if (view == reportButton) {
				generateReport();
			}
		}
		lastTouchTime = System.currentTimeMillis();
	}

	private void logout() {
		// Online users confirm through a two-button dialog in which button 0 logs out. Offline
		// users are saved and sent to login without a prompt.
		if (app.getStoreSession().isOnline()) {
			GameAlertDialog dialog = new GameAlertDialog(this, 2);
			dialog.setTitle(R.string.g4a_logoutDialogTitle);
			dialog.setMessageId(R.string.g4a_logoutDialogMessage);
			dialog.setButtonTextId(0, R.string.g4a_logoutDialogAccept);
			dialog.setButtonTextId(1, R.string.g4a_logoutDialogCancel);

			dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (arg1 == 0)
						doLogout();
				}
			});
			dialog.show();
		} else {
			saveGame();
			stateMachine.fire(PlayEvent.LOGIN_REQUIRED);
		}
	}

	private void doLogout() {
		saveGame();
		stateMachine.fire(PlayEvent.LOGIN_REQUIRED);
	}

	private void showRatings() {
		// Nothing happens while another dialog is on top.
		if (getTopDialog() == null) {
			PrincipalImpl id = app.getStoreSession().getPrincipal();
			long gameId = app.getOptions().getGameId();
			RatingProvider ratingProvider = app.getGameStore().getRatings();

			// The event queue is paused while the ratings dialog is open and resumed when it is
			// dismissed, so game events wait behind the dialog.
			executor.pause();
			RatingsDialog dialog = new RatingsDialog(this, id, gameId, ratingProvider, app.getRatingTracker());
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					executor.resume();
				}
			});
			dialog.show();
		}
	}

	private void showInfo() {
		if (getTopDialog() == null) {
			HelpDialog.showHelp(this);
		}
	}

	private void toggleMenu() {
		if (menuOpen) {
			Analytics.trackEvent("ui", "menu", "close", null);
			closeMenu();
		} else {
			Analytics.trackEvent("ui", "menu", "open", null);
			openMenu();
		}
	}

	public void openMenu() {
		// Every button's visibility is recomputed each time the menu opens, so unlocks and billing
		// state take effect on the next opening.
		resetButton.setVisibility(app.isResetEnabled() ? View.VISIBLE : View.GONE);

		// Unlocked shows the normal time machine icon; purchasable with billing ready shows the
		// in-cart icon; otherwise the button is removed.
		if (isReportEnabled()) {
			timeMachineButton.setBackgroundResource(R.drawable.g4a_button_time_machine);
			timeMachineButton.setVisibility(View.VISIBLE);
		} else if (billingReady && app.canBuyTimeMachine()) {
			timeMachineButton.setBackgroundResource(R.drawable.g4a_button_time_machine_in_cart);
			timeMachineButton.setVisibility(View.VISIBLE);
		} else {
			timeMachineButton.setVisibility(View.GONE);
		}

		if (isRecordingEnabled()) {
			hintButton.setBackgroundResource(R.drawable.g4a_button_hint);
			hintButton.setVisibility(View.VISIBLE);
			GameModel model = app.getGameModel();
			// With hints unlocked, the button is enabled only when a model exists and player 0 is
			// active.
			hintButton.setEnabled(model == null ? false : model.isPlayerActive(0));
		} else if (billingReady && app.canBuyHint()) {
			hintButton.setBackgroundResource(R.drawable.g4a_button_hint_in_cart);
			hintButton.setVisibility(View.VISIBLE);
			hintButton.setEnabled(true);
		} else {
			hintButton.setVisibility(View.GONE);
		}

		shopButton.setVisibility(billingReady ? View.VISIBLE : View.GONE);

		reportButton.setVisibility(app.showAdsOnExit() ? View.VISIBLE : View.GONE);

		// The panel slides from one full width left of its place to its place over 1000 ms; the
		// layout animation starts each child 0.25 of the duration after the previous one.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(1000);
		LayoutAnimationController controller = new LayoutAnimationController(animation, 0.25f);
		menuSlide.setLayoutAnimation(controller);
		menuPanel.setVisibility(View.VISIBLE);
		menuToggle.setBackgroundResource(R.drawable.g4a_button_menu_close);
		menuOpen = true;

		// A visible ad bar slides right by its own width and the top bar is then hidden. The
		// auto-close timer is started only in this branch.
		if (adBar.getVisibility() == View.VISIBLE) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(1000);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					hideTopBar();
				}
			});
			adBar.startAnimation(animation);

			lastTouchTime = System.currentTimeMillis();
			scheduleAutoClose();
		}
	}

	void scheduleAutoClose() {
		// The check runs every 30000 ms. Its menuOpen test means a closed menu is never closed
		// again, but while the menu is closed the check keeps reposting. A touch at t=0 followed
		// by a check at t=30000 gives exactly 30000 and closes the menu.
		if (menuOpen && System.currentTimeMillis() - lastTouchTime >= 30000) {
			closeMenu();
		} else {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scheduleAutoClose();
				}
			}, 30000);
		}
	}

	public void closeMenu() {
		// The panel slides left by its full width over 1000 ms and is made invisible only when the
		// animation ends, so it stays visible during the slide.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hideMenuPanel();
			}
		});

		menuPanel.startAnimation(animation);
		menuToggle.setBackgroundResource(R.drawable.g4a_button_menu_open);
		menuOpen = false;

		// When ads are shown, the top bar and ad bar come back with a slide-in layout animation;
		// exceptions from the visibility change are printed and ignored.
		if (AppConfig.shouldShowAds(this)) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(1000);

			LayoutAnimationController controller = new LayoutAnimationController(animation, 0.25f);
			topBar.setLayoutAnimation(controller);
			try {
				topBar.setVisibility(View.VISIBLE);
				adBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	void hideMenuPanel() {
		menuPanel.setVisibility(View.INVISIBLE);
	}

	void hideTopBar() {
		topBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the interface settings for single variant or offline-only games, the
	 * full settings otherwise.
	 */
	private void showSettings() {
		if (getTopDialog() == null) {
			// Single-variant or offline-only games get interface settings only. Other games get
			// the full dialog, which calls back onOptionsAccepted on this activity.
			if (app.getOptionsHolder() instanceof SingleVariantSpec || app.isOfflineOnly()) {
				new InterfaceSettingsDialog(this).show();
			} else {
				new SettingsDialog(this, this).show();
			}
		} else {
			app.getLogger().warn("showSettingsDialog failed: " + getTopDialog());
		}
	}

	private void confirmReset() {
		// The reset prompt also opens when a top dialog exists but is no longer showing.
		if (getTopDialog() == null || !getTopDialog().isShowing()) {
			GameAlertDialog dia = new GameAlertDialog(this, 2);
			dia.setTitle(R.string.g4a_resetMatchTitle);
			dia.setMessageId(R.string.g4a_resetMatchMessage);
			// Online users see an extra warning in the details; button 0 resets.
			if (app.getStoreSession().isOnline()) {
				dia.setDetailsId(R.string.g4a_resetMatchOnlineWarning);
			}

			dia.setButtonTextId(0, R.string.g4a_resetMatchAcceptButton);
			dia.setButtonTextId(1, R.string.g4a_resetMatchRejectButton);

			dia.setOnButtonClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (arg1 == 0)
						resetGame();
				}
			});
			dia.show();
		}
	}

	private void useHint() {
		// The robot move from the application is shown on the board through a play host; no move
		// is played.
		Move hint = app.getRobotMove();
		showMove(hint);
	}

	public void showMove(Move hint) {
		PlayHost host = app.createPlayHost(this, getScreen(), hint);
		boardView.showHost(host);
	}

	public void showOptionsChooser() {
		// The dialog is not cancelable. Accepting saves the options as defaults and fires the
		// resume event again so the state machine can continue.
		GameSettingsDialog dialog = new GameSettingsDialog(this, new GameSettingsDialog.OptionsListener() {

			@Override
			public void onOptionsAccepted(GameOptions options) {
				GamePlayActivity.this.setDefaultOptions(options);
				GamePlayActivity.this.fireResumeEvent();
			}
		});
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Also pushed to the application. A non-null value makes loadGame return false at once, and
	 * offline downloadNextMatch prefers these options.
	 */
	public void setCurrentOptions(GameOptions options) {
		currentOptions = options;
		app.setOptions(currentOptions);
	}

	public boolean hasCurrentOptions() {
		return currentOptions != null;
	}

	public GameOptions getDefaultOptions() {
		return defaultOptions;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids 0 to 4 match the cases in onMenuItemClick, and since they are added in that
		// order, getItem by position in onPrepareOptionsMenu finds the same items.
		addMenuItem(menu, 0, R.string.g4a_menuReport);
		addMenuItem(menu, 1, R.string.g4a_menuLoad);
		addMenuItem(menu, 2, R.string.g4a_menuReset);
		addMenuItem(menu, 3, R.string.g4a_menuError);
		scenarioMenuItem = addMenuItem(menu, 4, R.string.g4a_menuScenarioStart);

		return true;
	}

	private MenuItem addMenuItem(Menu menu, int id, int resource) {
		MenuItem result = menu.add(0, id, 0, resource);
		result.setOnMenuItemClickListener(this);
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.getItem(0).setVisible(app.showAdsOnExit());
		menu.getItem(1).setVisible(app.isExtended());
		menu.getItem(2).setVisible(app.isExtended());
		menu.getItem(3).setVisible(app.isExtended() || AppConfig.isAmazon());
		menu.getItem(4).setVisible(app.isExtended() || AppConfig.isAmazon());

		// Each time the options menu is prepared, the sliding menu is also toggled when ads are
		// not removed and the app is not extended.
		if (!app.isAdRemoved() && !app.isExtended())
			toggleMenu();

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 0:
			generateReport();
			break;

		case 1:
			showLoadDialog();
			break;

		case 2:
			showResetDialog();
			break;

		case 3:
			// The RuntimeException is not caught here, so it reaches the crash reporter installed
			// as default handler in onCreate.
			throw new RuntimeException("Just a test");

		case 4:
			if (autoplayScenario == null) {
				scenarioMenuItem.setTitle(R.string.g4a_menuScenarioStop);
				startAutoplay();
			} else {
				scenarioMenuItem.setTitle(R.string.g4a_menuScenarioStart);
				stopAutoplay();
			}
			break;

		default:
			// Unknown ids go to the base class's item handling.
			result = super.onOptionsItemSelected(item);
			break;

		}
		return result;
	}

	private void showLoadDialog() {
		GameAlertDialog dialog = new GameAlertDialog(this, 2);
		dialog.setContentId(R.id.g4a_loadGameDialog);
		dialog.setTitle(R.string.g4a_loadDialogTitle);
		dialog.setMessageId(R.string.g4a_loadDialogMessage);

		final EditText input = new EditText(this);
		// Only digits can be typed. An empty field or a number beyond int range throws
		// NumberFormatException in the click handler, and the dialog then does nothing.
		input.setKeyListener(new DigitsKeyListener());
		input.setId(R.id.g4a_loadGameDialogInput);
		input.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		dialog.addContent(input);

		dialog.setButtonTextId(0, R.string.g4a_loadDialogAccept);
		dialog.setButtonTextId(1, R.string.g4a_loadDialogCancel);

		dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (arg1 == 0) {
					try {
						int gameId = Integer.parseInt(input.getText().toString());
						downloadGame(gameId);
					} catch (NumberFormatException e) {
					}
				}
			}
		});

		dialog.show();
	}

	/**
	 * Starts downloading the game with the given id and informs the state
	 * machine.
	 * 
	 * @param gameId
	 */
	void downloadGame(int gameId) {
		DownloadGameTask task = new DownloadGameTask(this, gameId);
		// The download runs asynchronously; the state machine learns that it started right away,
		// before any result.
		task.execute();
		stateMachine.fire(PlayEvent.GAME_DOWNLOAD_INITIATED);
	}

	public void onGameLoaded(GameModel<?, ?, ?> model, List<List<PlayerMove>> list) {
		Match match = app.getMatch();
		Principal id = app.getStoreSession().getPrincipal();
		// The restored result is built from the current match's id and the principal's id, so a
		// current match must exist.
		gameController.restoreMatch(model, new MatchResult(match.getMatchId(), id.getId()),
				list);
		Toast.makeText(this, R.string.g4a_loadGameSuccessToast, Toast.LENGTH_LONG)
				.show();
		stateMachine.fire(PlayEvent.GAME_DOWNLOAD_SUCCEEDED);
		// The loaded game is saved and play resumes from it.
		saveGame();
		stateMachine.fire(PlayEvent.RESUME_REPLAYED);
	}

	public void showLoadError(String error, int code) {
		GameAlertDialog dialog = new GameAlertDialog(this, 1);
		dialog.setContentId(R.id.g4a_loadGameFailedDialog);

		final Resources resources = getResources();
		dialog.setTitleText(resources.getString(R.string.g4a_loadGameFailure));
		// The message shows the error code and the error text on two lines.
		dialog.setMessage(resources.getString(R.string.g4a_loadGameErrorCode, code) + "\n"
				+ resources.getString(R.string.g4a_loadGameErrorMsg, error));
		dialog.setButtonTextId(0, R.string.g4a_acceptButton);
		dialog.show();

		final StateMachine machine = stateMachine;
		// The listener is attached after show(); any button press fires GAME_DOWNLOAD_FAILED.
		dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				machine.fire(PlayEvent.GAME_DOWNLOAD_FAILED);
			}
		});
	}

	private void showResetDialog() {
		GameAlertDialog dialog = new GameAlertDialog(this, 2);
		dialog.setTitle(R.string.g4a_playResetTitle);
		dialog.setMessageId(R.string.g4a_playResetMessage);
		dialog.setButtonTextId(0, R.string.g4a_playResetAccept);
		dialog.setButtonTextId(1, R.string.g4a_playResetCancel);
		dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (arg1 == 0)
					resetGame();
			}
		});
		dialog.show();
	}

	private void startAutoplay() {

		// The scenario is kept in autoplayScenario so the same menu item can stop it; false keeps
		// the activity open when it ends.
		autoplayScenario = new AutoplayScenario();
		startScenario(autoplayScenario, false);
	}

	private void stopAutoplay() {

		autoplayScenario.stop();
		autoplayScenario = null;
	}

	@Override
	public void onOptionsAccepted(GameOptions options) {
		// The accepted options replace the model's options on the next saveGame, once; they also
		// become defaults right away and clear the report.
		pendingOptions = options;
		setDefaultOptions(options);

		app.getReport().reset();
		stateMachine.onEvent(PlayState.PLAYING, PlayEvent.OPTIONS_CHANGED);
	}

	public void resetGame() {
		// The model is unbound and the saved files and match cleared before RESET fires. The flag
		// goes with the next online match request and is then cleared.
		gameController.unbindModel();
		app.getReport().reset();
		resetMatch();
		resetRequested = true;
		stateMachine.fire(PlayEvent.RESET);
	}

	private String fileName(String prefix, GameOptions options) {
		// Names follow "<player>-<options key>.<prefix>", so player "u7" with key "k" gives
		// "u7-k.moves". A player without a user id gives "-k.moves".
		String role = getPlayerId();
		String optionsName = role + "-" + options.getKey();
		String name = optionsName + "." + prefix;
		return name;
	}

	private String versionedFileName(String prefix) {
		// Names follow "<game name>-<player>.<prefix>", one file per player and game, independent
		// of the options key.
		String role = getPlayerId();
		String optionsName = app.getGameName() + "-" + role;
		String name = optionsName + "." + prefix;
		return name;
	}

	public void resetMatch() {
		deleteSavedFiles();
		// Clearing the match makes startMatch treat the next match as the first one.
		app.setMatch((Match) null);
	}

	public void deleteSavedFiles() {
		GameOptions options = app.getOptions();
		// Deletes the per-options files for the current options' key; files saved under other keys
		// stay.
		deleteFile(fileName("game", options));
		deleteFile(fileName("moves", options));
		deleteFile(fileName("match", options));
		deleteFile(fileName("result", options));
	}

	private void logMemory(String message) {
		Runtime runtime = Runtime.getRuntime();
		// A collection is forced before reading, so the logged free, max and total figures are
		// less affected by garbage that is waiting to be collected.
		runtime.gc();
		StringBuilder builder = new StringBuilder();
		builder.append("Memory at ").append(message).append(": ");
		builder.append(runtime.freeMemory()).append("/");
		builder.append(runtime.maxMemory()).append("/");
		builder.append(runtime.totalMemory());
		app.getLogger().info(builder.toString());
	}

	private void saveAsync() {
		// Saving runs on the shared event queue, in order with game events, so it sees a
		// consistent model.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				saveGame();

			}
		});
	}

	/**
	 * Saves the current game.
	 */
	@SuppressWarnings({ "unused" })
	public void saveGame() {
		logMemory("save");

		GameModel model = app.getGameModel();
		// Nothing is written when there is no model or when the model's options are not valid.
		if (model == null) {
			app.getLogger().info("no model, saving nothing.");
		} else {
			GameOptions options = model.getOptions();
			if (options.isValid()) {
				long time1 = System.currentTimeMillis();

				// The version is written first, then model, moves, result, match and options, all
				// keyed by the model's options.
				saveVersion(app.getGameStore().getVersion());

				long time2 = System.currentTimeMillis();

				saveModel(model);

				long time3 = System.currentTimeMillis();
				saveMoves(options, app.getPlayerMoves());
				long time4 = System.currentTimeMillis();
				saveResult(options, app.getMatchResult());

				long time5 = System.currentTimeMillis();
				saveMatch(options, app.getMatch());

				long time6 = System.currentTimeMillis();

				// Options accepted in settings take precedence for one save and are then cleared;
				// otherwise the model's own options are stored.
				if (pendingOptions != null) {
					saveOptions(pendingOptions);
					pendingOptions = null;
				} else {
					saveOptions(options);
				}
			}
		}
	}

	void saveOptionsFile(GameOptions options, String name) {
		System.err.println("SAVE OPTIONS " + name + ": " + options);
		FileOutputStream out = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE overwrites any previous file of the same name; failures are only
			// printed, and closing the object stream also closes the file.
			out = openFileOutput(name, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(out);
			oos.writeObject(options);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null)
				try {
					oos.close();
				} catch (IOException e) {
					Log.e("G4A", "Failed to close " + name, e);
				}
		}
	}

	void saveOptions(GameOptions options) {
		saveOptionsFile(options, versionedFileName("options"));
	}

	private String getOptionsFileName() {
		return app.getGameName() + ".options";
	}

	/**
	 * save current version of client software. We are using this to make sure that
	 * (potentially incompatible) saved games are not resumed by a newer client
	 * 
	 * @param ver
	 */
	void saveVersion(SoftwareVersion ver) {
		// This is the file loadGame compares against the running version; a failed write is
		// ignored, so an older or missing file stays in place.
		final String fileName = versionedFileName("version");
		FileOutputStream out = null;
		ObjectOutputStream oos = null;
		try {
			out = openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(out);
			oos.writeObject(ver);
		} catch (IOException e) {
			// ignored
		} finally {
			if (oos != null)
				try {
					oos.close();
				} catch (IOException e) {
					Log.e("G4A", "Failed to close " + fileName, e);
				}
		}
	}

	/**
	 * Loads the software version stored with the saved game.
	 * 
	 * @param fileName
	 */
	SoftwareVersion loadVersion(String fileName) {
		SoftwareVersion result = null;
		// Any read or class failure leaves the result null, which loadGame treats as a save that
		// must not be resumed.
		try (FileInputStream in = openFileInput(fileName)) {
			ObjectInputStream ois = new ObjectInputStream(in);
			result = (SoftwareVersion) ois.readObject();
		} catch (ClassNotFoundException | IOException exc) {
			// ignored, result stays null
		}
		return result;
	}

	GameOptions loadOptionsFile(String name) {
		GameOptions result = null;

		try (FileInputStream in = openFileInput(name)) {
			ObjectInputStream ois = new ObjectInputStream(in);

			GameOptions options = (GameOptions) ois.readObject();
			// Options of another class than the holder creates are ignored, and every failure also
			// yields null.
			if (options.getClass() == app.getOptionsHolder().createOptions().getClass()) {
				System.err.println("LOADED OPTIONS " + name + ": " + options);
				result = options;
			}
		} catch (ClassNotFoundException exc) {
			// ignored, result stays null
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	public void setDefaultOptions(GameOptions options) {
		System.err.println("SAVE DEFAULT OPTIONS: " + options);
		// Written both to the game-wide file that loadDefaultOptions and checkDisclaimer read and
		// to the per-player file, then applied to the application and the field.
		saveOptionsFile(options, getOptionsFileName());
		saveOptionsFile(options, versionedFileName("options"));
		app.setOptions(options);
		defaultOptions = options;
	}

	public GameOptions loadDefaultOptions() {
		GameOptions result = loadOptionsFile(getOptionsFileName());

		return result;
	}

	/**
	 * Loads the saved game model, should we need it without actually playing it.
	 */
	public GameModel loadModel() {
		// Tries the per-player options first, then the defaults; null when neither exists or when
		// no model file matches.
		GameOptions options = loadOptionsFile(versionedFileName("options"));
		if (options == null) {
			options = defaultOptions;
			if (options == null)
				return null;
		}
		return loadModelFor(options);
	}

	/**
	 * 
	 * @return true if loading succeeded, e.g. a game with the proper options have
	 *         been found.
	 */
	public boolean loadGame() {
		boolean result = false;

		// Once current options are set, nothing is loaded and false is returned.
		if (currentOptions == null) {

			logMemory("load");

			// The match is cleared first, so a failed load leaves no match behind.
			app.setMatch((Match) null);
			Logger logger = app.getLogger();
			try {
				SoftwareVersion savedVersion = loadVersion(versionedFileName("version"));
				SoftwareVersion currentVersion = app.getGameStore().getVersion();

				// A saved game is resumed only when compareFull returns zero or more against the
				// running client version. A missing or unreadable version file yields null, so the
				// save is skipped and the default options are used.
				if (savedVersion != null && savedVersion.compareFull(currentVersion) >= 0) {

					String optionsFile = versionedFileName("options");
					GameOptions options = loadOptionsFile(optionsFile);
					// Without a per-player options file the defaults are applied and false is
					// returned.
					if (options == null) {
						logger.info("Option file not found: %s", optionsFile);
						app.setOptions(defaultOptions);
					} else {
						GameModel model = loadModelFor(options);
						List<List<PlayerMove>> moves = loadMoves(options);
						MatchResult matchResult = loadResult(options);
						Match match = loadMatch(options);
						// All four pieces must load. loadMoves never returns null, so the moves
						// check always passes; the options applied come from the model, not from
						// the file.
						if (model != null && moves != null && matchResult != null && match != null) {
							// load options also from model
							GameOptions modelOptions = model.getOptions();
							app.setOptions(modelOptions);
							logger.info("<PO> ok!");
							app.setMatch(match);
							gameController.restoreMatch(model, matchResult, moves);
							result = true;
						} else {
							// Logs which of the four pieces are missing; result stays false.
							logger
									.info(
											"<PO> model: %b, moves: %b, result: %b, match: %b",
											model == null, moves == null, matchResult == null,
											match == null);
						}
					}
				} else {
					logger.info("version too old: %s, current: ", savedVersion, currentVersion);
					app.setOptions(defaultOptions);
				}
			} catch (Exception ex1) {
				logger.info("error loading game", ex1);
				ex1.printStackTrace();
			}

		}
		return result;
	}

	private String getPlayerId() {
		String id = app.getStoreSession().getUserId();
		// A missing user id becomes the empty string, so file names still form.
		id = id == null ? "" : id;
		return id;
	}

	private void saveObjectFile(GameOptions options, Object object, String prefix) {
		String name = fileName(prefix, options);
		// A null object deletes the file, so a stale one is not loaded later.
		if (object != null) {
			FileOutputStream output = null;
			try {
				output = openFileOutput(name, Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(output));
				oos.writeObject(object);
				// Closing the object stream flushes the buffer and closes the file; setting output
				// to null keeps the finally block from closing it a second time.
				oos.close();
				// closing the object stream already closed the file
				output = null;
			} catch (IOException ex) {
				Log.e("G4A", "Failed to save " + name, ex);
			} finally {
				if (output != null)
					try {
						output.close();
					} catch (IOException ex2) {
						Log.e("G4A", "Failed to close output: " + name, ex2);
					}
			}
		} else {
			deleteFile(name);
		}
	}

	private Object loadObjectFile(GameOptions options, String prefix) {
		Object result = null;
		String name = fileName(prefix, options);

		FileInputStream input = null;
		try {
			// A missing file raises an IOException, which is logged as a warning; the method then
			// returns null.
			input = openFileInput(name);
			ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(input));
			result = ois.readObject();
			ois.close();
			// closing the object stream already closed the file
			input = null;
		} catch (IOException ex) {
			app.getLogger().warn("Failed to load: " + name + ", because: " + ex.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			app.getLogger().warn("Could not load: " + name + ", because: " + e.getMessage());
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ex2) {
					Log.e("G4A", "Failed to close input " + name, ex2);
				}
			}
		}
		return result;
	}

	private void saveModel(GameModel<?, ?, ?> model) {
		saveObjectFile(model.getOptions(), model, "model");
	}

	private void saveMoves(GameOptions options, List<List<PlayerMove>> list) {
		saveObjectFile(options, list, "moves");
	}

	private void saveResult(GameOptions options, MatchResult matchResult) {
		saveObjectFile(options, matchResult, "result");
	}

	private void saveMatch(GameOptions options, Match match) {
		saveObjectFile(options, match, "match");
	}

	private GameModel loadModelFor(GameOptions options) {
		Object result = loadObjectFile(options, "model");
		return (GameModel) result;
	}

	private MatchResult loadResult(GameOptions options) {
		Object result = loadObjectFile(options, "result");
		return (MatchResult) result;
	}

	private List<List<PlayerMove>> loadMoves(GameOptions options) {
		List list = (List) loadObjectFile(options, "moves");
		// A null or empty list, or one whose first element is not a list, is replaced by a new
		// empty list, so callers always receive a list.
		if (list == null || list.size() == 0 || !(list.get(0) instanceof List)) {
			list = new ArrayList<>();
		}
		return list;
	}

	private Match loadMatch(GameOptions options) {
		Object result = loadObjectFile(options, "match");
		return (Match) result;
	}

	/**
	 * Updates the ratings of the current player.
	 */
	public void submitRating() {
		RatingProvider provider = app.getGameStore().getRatings();

		PrincipalImpl id = app.getStoreSession().getPrincipal();
		// The rating tracker refreshes the current principal's ratings from the store's provider.
		app.getRatingTracker().update(provider, id);
	}

	/**
	 * saves the current results and requests a new match to be downloaded. If the
	 * user is offline, just start a new one.
	 */
	public void downloadNextMatch() {
		Logger logger = app.getLogger();
		logger.info("<PO> downloadNextMatch");
		// Online, an asynchronous task requests the next match, passing the previous match's
		// result and seed when there is a previous match.
		if (app.getStoreSession().isOnline()) {
			logger.info("<PO> online");

			GameOptions options = app.getOptions();
			matchLoader = new LoadMatchTask(this);

			/*
			 * if a match is already in progress, pass the match result to the new run.
			 */
			MatchResult matchResult = null;
			GameSeed matchSeed = null;
			Match prevMatch = app.getMatch();
			if (prevMatch != null) {
				matchResult = app.getMatchResult();
				matchSeed = prevMatch.getSeed();
			}

			matchLoader.loadMatch(options.getGameId(), options.getSeatCount(), matchResult, matchSeed,
					resetRequested);
			// The reset flag goes with exactly one request.
			resetRequested = false;
		} else {
			logger.info("<PO> offline");
			long gameId = app.getOptions().getGameId();
			/*
			 * first submit whatever result we have
			 */
			MatchResult matchResult = app.getMatchResult();
			logger.info("<PO> matchResult: " + matchResult);
			Match prevMatch = app.getMatch();
			// Offline, a completed but unrated result is rated locally once. Setting ratedTime
			// makes a later call skip it, and the save stores that mark. A previous match requires
			// a non-null match result here.
			if (prevMatch != null && matchResult.getCompletedAt() != null && matchResult.getRatedTime() == null) {
				logger.info("<PO> processing matchResult");

				submitRating();
				app.getGameStore().getRatings()
						.computeRatingsForMatch(gameId, app.getStoreSession().getPrincipal(), matchResult, prevMatch.getResults());
				matchResult.setRatedTime(new Date());
				saveGame();
			}
			GameOptions options = app.getOptions();
			if (currentOptions != null)
				options = currentOptions;

			// The offline match gets id -1, a seed sized by the seat count and the current options
			// if set, and starts without the ratings dialog.
			GameSeed seed = new GameSeed(options.getSeatCount());
			logger.info("<PO> creating new match: " + options);
			Match newMatch = new Match(-1, options.getGameId(), app.getSoftwareVersion(), seed);
			logger.info("<PO> loadMatchSucceeded: " + newMatch);
			startMatch(newMatch, false);
		}
	}

	public void showMatchError(String message) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int button) {
				// Button 0 retries the download; any other button goes offline.
				if (button == 0) {
					downloadNextMatch();
				} else {
					goOffline();
				}
			}

		};
		matchLoader = null;
		Resources resources = getResources();
		String err = "unknown";
		if (message != null) {
			err = message;
			// Messages starting with "g4a_" are resource keys resolved to text.
			// "g4a_oldClientVersion" instead opens the login error dialog with the same listener
			// and returns.
			if (err.startsWith("g4a_")) {
				if (err.equals("g4a_oldClientVersion")) {
					LoginTask.showErrorDialog(this, R.string.g4a_loadMatchErrorTitle,
							message, listener);
					return;
				}
				err = new ResourceHelper(this).getString(message);
			}

		}
		GameAlertDialog dialog = new GameAlertDialog(this, 2);
		dialog.setTitle(R.string.g4a_loadMatchErrorTitle);
		dialog.setMessage(resources.getString(R.string.g4a_loadMatchErrorMsg, err));
		dialog.setButtonTextId(0, R.string.g4a_loadMatchErrorRetry);
		dialog.setButtonTextId(1, R.string.g4a_loadMatchErrorOffline);
		dialog.setOnButtonClickListener(listener);
		// The dialog is not cancelable, so the user must choose retry or offline.
		dialog.setCancelable(false);
		dialog.show();
	}

	void goOffline() {
		stateMachine.fire(PlayEvent.GO_OFFLINE);
	}

	/**
	 * Starts the given match, after the end of match dialog if a previous match
	 * has a result.
	 * 
	 * @param newMatch
	 */
	public void startMatch(final Match newMatch, boolean showRatings) {
		// Clearing the loader marks the request as finished.
		matchLoader = null;

		/*
		 * no match until now? Just start the new match.
		 */
		final Match prevMatch = app.getMatch();
		final Logger logger = app.getLogger();
		// With no previous match the new one starts at once, after the ratings dialog when
		// requested.
		if (prevMatch == null) {
			if (showRatings) {
				showRatings();
			}
			logger.info("<PO> prevMatch == null, starting next match");
			startNextMatch(newMatch);
		} else if (gameController.getMatchResult().getCompletedAt() != null) {
			GameDialog dia = createEndMatchDialog();
			dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					// When app.hasSound() is true, the match starts directly and RESTART fires;
					// otherwise it goes through startNextMatch, including a possible promotion and
					// MATCH_LOADED.
					if (app.hasSound()) {
						app.setMatch(newMatch);
						gameController.startMatch(app.getOptions(), newMatch.getMatchId(), newMatch.getSeed());
						saveGame();
						stateMachine.fire(PlayEvent.RESTART);
					} else {
						startNextMatch(newMatch);
					}
				}

			});

			logger.info("<PO> showing EndMatchDialog");
			dia.show();
		}
	}

	private GameDialog createEndMatchDialog() {
		PrincipalImpl id = app.getStoreSession().getPrincipal();

		long gameId = app.getOptions().getGameId();
		RatingProvider provider = app.getGameStore().getRatings();
		final Match prevMatch = app.getMatch();

		return new EndMatchDialog(this, id, gameId, provider, app.getRatingTracker(),
				gameController.getMatchResult(), prevMatch);
	}

	/**
	 * Starts the next match, after the promotion dialog if one is due.
	 * 
	 * @param nextMatch
	 */
	void startNextMatch(final Match nextMatch) {
		final Logger logger = app.getLogger();
		logger.info("<PO> startNextMatch: " + nextMatch);

		// Order matters: the match is set on the application before the session starts it, and it
		// is saved before MATCH_LOADED so the saved files hold the new match.
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				logger.info("<PO> before setMatch");

				app.setMatch(nextMatch);
				logger.info("<PO> before startNewGame");
				gameController.startMatch(app.getOptions(), nextMatch.getMatchId(), nextMatch.getSeed());
				logger.info("<PO> before saveCurrentGame");
				saveGame();
				logger.info("<PO> before event MATCH_LOADED");
				stateMachine.onEvent(PlayState.DOWNLOADING_MATCH, PlayEvent.MATCH_LOADED);
			}
		};
		if (AppConfig.isPromoDue(app)) {
			GameAlertDialog promo = new GameAlertDialog(this, 3);
			promo.setTitle(R.string.g4a_promoteAppTitle);
			promo.setMessageId(R.string.g4a_promoteAppMessage);
			promo.setButtonTextId(0, R.string.g4a_promoteAppNow);
			promo.setButtonTextId(1, R.string.g4a_promoteAppLater);
			promo.setButtonTextId(2, R.string.g4a_promoteAppNever);
			// Not cancelable. Any of the three buttons starts the match first. Button 0 opens the
			// store page and stores state 1, button 1 stores 2, and button 2 stores 3.
			promo.setCancelable(false);
			promo.setOnButtonClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					runnable.run();
					if (arg1 == 0) {
						AppConfig.openStorePage(GamePlayActivity.this);
						AppConfig.savePromoState(app, 1);
					} else if (arg1 == 1) {
						AppConfig.savePromoState(app, 2);
					} else {
						AppConfig.savePromoState(app, 3);
					}
				}

			});
			promo.show();
		} else {
			runnable.run();
		}
	}

	public void setConnected(final boolean connected) {
		// Does nothing when the account button was not created.
		if (accountButton != null) {
			final int imageResId = connected ? R.drawable.g4a_button_connected
					: R.drawable.g4a_button_disconnected;
			accountButton.setBackgroundResource(imageResId);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports saved from earlier crashes are sent each time the activity starts.
		crashReporter.submitPendingReports();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Starts looping the given music, stopping any music already playing.
	 * 
	 * @param musicResId
	 */
	public void playMusic(int musicResId) {
		// Any playing music is released first. A resource id of zero or less only stops the music.
		if (musicPlayer != null) {
			stopMusic();
		}
		if (musicResId > 0) {
			musicPlayer = MediaPlayer.create(getApplicationContext(), musicResId);
			musicPlayer.setLooping(true);
			applyVolume();
			musicPlayer.start();
		}
	}

	/**
	 * sets music volume, according to app settings.
	 */
	private void applyVolume() {
		if (musicPlayer != null) {
			AppSettings settings = app.getOptionsStore();
			int percent = settings.getMusicVolume();

			// The percentage maps linearly to both channels, so 75 gives 0.75 for left and right.
			musicPlayer.setVolume(0.01f * percent, 0.01f * percent);
		}
	}

	public void stopMusic() {
		if (musicPlayer != null) {
			// After release the player is set to null, so pauseMusic and resumeMusic do nothing
			// until playMusic runs again.
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	private void pauseMusic() {
		if (musicPlayer != null) {
			musicPlayer.pause();
		}
	}

	private void resumeMusic() {
		if (musicPlayer != null) {
			musicPlayer.start();
		}
	}

	private void onVolumeChanged() {
		applyVolume();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		}
		// Every trackball event is reported as handled, so none reach the default handling.
		return true;
	}

	public final static void trackEvent(String kind) {
		Map<String, String> params = new HashMap<>();
		params.put("source", kind);
	}

	public void openShop() {
		// Nothing opens until billing is ready. The dialog is created once, reused, and refreshed
		// before each showing.
		if (app.isPurchaseEnabled() && billingReady) {
			if (shopDialog == null) {
				shopDialog = new ShopDialog(this);
			}
			shopDialog.refresh();
			shopDialog.show();
		}
	}

	public void startPurchase(final String sku) {
		if (billingHelper != null && !purchaseInProgress) {
			purchaseInProgress = true;
			System.err.println("startBuy: " + sku);
			try {
				// Request code 10001 identifies the purchase flow whose result onActivityResult
				// passes to the helper. The flag is cleared in the listener, which grants the SKU
				// on success and hides dialogs on failure.
				billingHelper.launchPurchase(this, sku, 10001, new BillingHelper.PurchaseListener() {
					@Override
					public void onPurchaseFinished(BillingResult result, Purchase info) {
						System.err.println("IN APP PURCHASE FINISHED: " + result);

						GamePlayActivity.this.purchaseInProgress = false;
						if (result.isFailure()) {
							Log.d("G4A", "Error purchasing: " + result);
							GamePlayActivity.this.hideDialogs();
							return;
						}

						GamePlayActivity.this.grantPurchase(sku);

						Analytics.trackEvent("shop", "bought", sku, 0L);
						Analytics.trackPurchase(sku);
					}
				});
			} catch (IllegalStateException ex) {
				Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
				billingHelper.cancelAsyncOperation();
			}
			// The start event is tracked after the launch attempt, including when the launch
			// threw.
			Analytics.trackEvent("shop", "start-buy", sku, 0L);
		}
	}

	@Override
	public void hideDialogs() {
		super.hideDialogs();
		// After the base class hides its dialogs, an open shop dialog is refreshed so it shows
		// current purchases.
		if (shopDialog != null && shopDialog.isShowing())
			shopDialog.refresh();
	}

	public void showMenu() {
		menuContainer.setVisibility(View.VISIBLE);
		// The top bar reappears only when ads are shown; hideMenu hides it in any case.
		if (AppConfig.shouldShowAds(this))
			topBar.setVisibility(View.VISIBLE);
	}

	public void hideMenu() {
		menuContainer.setVisibility(View.INVISIBLE);
		topBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		// With a title screen, back in PLAYING fires RESTART instead of finishing, and back in
		// other states does nothing; without a title screen the default behavior applies.
		if (app.hasTitle()) {
			if (stateMachine.isIn(PlayState.PLAYING)) {
				stateMachine.fire(PlayEvent.RESTART);
			}
		} else {
			super.onBackPressed();
		}
	}

}
