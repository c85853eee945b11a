package org.fenrenex.android.account;

import static org.fenrenex.android.AppHarness.click;
import static org.fenrenex.android.AppHarness.idle;
import static org.fenrenex.android.AppHarness.showing;
import static org.fenrenex.android.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.games.empire.BoardDriver;
import org.fenrenex.android.games.empire.EmpireApplication;
import org.fenrenex.android.games.empire.EmpireSplashDialog;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.rating.EndMatchDialog;
import org.fenrenex.android.rating.RatingsDialog;
import org.fenrenex.android.report.ReportActivity;
import org.fenrenex.android.userinfo.MatchView;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.games.empire.EmpireGame;
import org.fenrenex.games.empire.EmpireRules;
import org.fenrenex.gamestore.client.LocalAccounts;
import org.fenrenex.gamestore.client.OfflineRatingStore;
import org.fenrenex.match.Match;
import org.fenrenex.stub.store.GameStoreServer;
import org.fenrenex.util.SoftwareVersion;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game store's jobs from the running app against the stand-in server on a free loopback port;
 * the account flow switched on as in a debug build, except where Empire runs as it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DebugEmpireApplication.class)
public class GameStoreTest {

	/**
	 * Static and shared by all tests, so accounts created in one test (such as "newbie") stay on
	 * the server for the rest of the run.
	 */
	static GameStoreServer server;

	/**
	 * Replaced by every test that starts the app; helpers read the activity through it.
	 */
	AppHarness app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new GameStoreServer(new EmpireGame(new SoftwareVersion()), 0, null);
		// "taken" is also the name that the account-creation test expects to be refused as already
		// existing.
		server.addAccount("taken", "secret7", "taken@example.org", "Player|Online");
		// The test that loads a game by id logs in as "devel" and expects the load item to be
		// visible in its menu.
		server.addAccount("devel", "secret8", "devel@example.org", "Player|Online|Developer");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetServerAndForms() throws Exception {
		// The server's flags persist between tests, so each test starts with the server up, with
		// no notice and no minimum version.
		server.setDown(false);
		server.setNotice(null);
		server.setMinimumVersion(null);
		// These statics outlive a test, so without clearing them the values typed in one test
		// would carry into the next.
		LoginTask.lastName = null;
		LoginTask.lastPassword = null;
		LoginTask.lastEmail = null;
	}

	/** From the splash: new game, accept the settings; the online or offline choice shows. */
	void toLoginChoice() {
		// toSplash has already accepted the disclaimer when it shows, and "/games" is appended to
		// the server's base address.
		app = new AppHarness().toSplash(server.getBaseUrl() + "/games");
		click(showing(EmpireSplashDialog.class).findViewById(org.fenrenex.android.games.empire.R.id.newGame));
		click(showing(GameSettingsDialog.class).findViewById(R.id.g4a_acceptButton));
		assertNotNull(showing(OnlineOrOfflineDialog.class));
	}

	/** From the online or offline choice: log in to an existing account with the given password. */
	void login(String name, String password) {
		click(showing(OnlineOrOfflineDialog.class).findViewById(R.id.g4a_online));
		click(showing(SelectLoginDialog.class).findViewById(R.id.g4a_selectLoginExisting));
		LoginExistingDialog dialog = showing(LoginExistingDialog.class);
		((EditText) dialog.findViewById(R.id.g4a_loginExistingName)).setText(name);
		((EditText) dialog.findViewById(R.id.g4a_loginExistingPassword)).setText(password);
		click(dialog.findViewById(R.id.g4a_loginButton));
		// Login is a background request, so this waits for either the board with no dialog over it
		// or an alert that reports a failure.
		waitUntil(() -> playing() || showing(GameAlertDialog.class) != null);
	}

	boolean playing() {
		// The state alone is not enough, since dialogs can stand over the board while it is in
		// PLAYING; Dialog.class matches any showing dialog.
		return app.activity.getStateMachine().isIn(PlayState.PLAYING) && showing(Dialog.class) == null;
	}

	LocalAccounts session() {
		return app.activity.getGameApplication().getStoreSession();
	}

	Match match() {
		return app.activity.getGameApplication().getMatch();
	}

	/** From the account menu, log out (confirmed when online): the online or offline choice shows. */
	void logout() {
		click(app.activity.findViewById(R.id.g4a_menuAccount));
		// A confirmation only shows when the session is online; button 0 accepts it.
		if (showing(GameAlertDialog.class) != null)
			press(showing(GameAlertDialog.class), 0);
		assertNotNull(showing(OnlineOrOfflineDialog.class));
	}

	String nextStartedData() {
		// Robolectric takes the intent off the queue of started activities, so a second call does
		// not see the same one; null means that none was started.
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	static String message(GameAlertDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.g4a_alertDialogMessage)).getText().toString();
	}

	static void press(GameAlertDialog dialog, int button) {
		// Index 0 picks the first dialog button and 1 the second; any other index throws
		// ArrayIndexOutOfBoundsException.
		click(dialog.findViewById(new int[] { R.id.g4a_dialogButton0, R.id.g4a_dialogButton1 }[button]));
	}

	@Test
	public void createAccountChecksTheFormThenLogsInAndPlaysTheStoresMatch() {
		toLoginChoice();
		click(showing(OnlineOrOfflineDialog.class).findViewById(R.id.g4a_online));
		click(showing(SelectLoginDialog.class).findViewById(R.id.g4a_selectLoginNew));
		// Each row holds a name, password, email and part of the expected message, and each row
		// mends the previous row's fault to reach the next check: "abc" has 3 characters and fails
		// "4 to 256", "abcd" has 4 and fails "5 to 16", and "abcde" passes the length check but is
		// "too easy".
		String[][] forms = { { "", "", "", "enter a user name" }, { "abc", "", "", "4 to 256" },
				{ "newbie", "", "", "enter a password" }, { "newbie", "abcd", "", "5 to 16" },
				{ "newbie", "abcde", "", "too easy" }, { "newbie", "newbie", "", "too easy" },
				{ "newbie", "s3cret", "", "enter an email" }, { "newbie", "s3cret", "newbie.example.org", "not a valid" },
				{ "newbie", "s3cret", "newbie@example.org", "accept the terms" },
				{ "taken", "s3cret", "newbie@example.org", "already exists" } };
		for (String[] form : forms) {
			// After the alert's button is pressed, the same create dialog is expected to be
			// showing again.
			CreateAccountDialog dialog = showing(CreateAccountDialog.class);
			((EditText) dialog.findViewById(R.id.g4a_createAccountName)).setText(form[0]);
			((EditText) dialog.findViewById(R.id.g4a_createAccountPassword)).setText(form[1]);
			((EditText) dialog.findViewById(R.id.g4a_createAccountEmail)).setText(form[2]);
			((CheckBox) dialog.findViewById(R.id.g4a_createAccountAcceptTerms)).setChecked(form[0].equals("taken"));
			click(dialog.findViewById(R.id.g4a_createButton));
			waitUntil(() -> showing(GameAlertDialog.class) != null);
			assertTrue(message(showing(GameAlertDialog.class)), message(showing(GameAlertDialog.class)).contains(form[3]));
			press(showing(GameAlertDialog.class), 0);
		}

		CreateAccountDialog dialog = showing(CreateAccountDialog.class);
		((EditText) dialog.findViewById(R.id.g4a_createAccountName)).setText("newbie");
		((CheckBox) dialog.findViewById(R.id.g4a_createAccountAcceptTerms)).setChecked(true);
		click(dialog.findViewById(R.id.g4a_createButton));
		waitUntil(this::playing);
		assertEquals("newbie", session().getAccount().getName());
		// The match comes from the store: its seed is the server's seed for that id, and the model
		// built from it gives the same seed.
		assertEquals(server.getSeed(match().getMatchId()), match().getSeed());
		assertEquals(match().getSeed(), GameSeed.fromModel(app.activity.getGameApplication().getGameModel()));
	}

	@Test
	public void loginPicksRemovesAndRenewsStoredAccounts() {
		// The notice address is expected to be opened as an activity after an online login, which
		// nextStartedData checks.
		server.setNotice("http://127.0.0.1/notice");
		toLoginChoice();
		login("taken", "wrong99");
		assertEquals("Name or password is wrong.", message(showing(GameAlertDialog.class)));
		press(showing(GameAlertDialog.class), 0);
		login("taken", "secret7");
		assertTrue(session().isOnline());
		assertEquals("http://127.0.0.1/notice", nextStartedData());

		// logged out and offline, the stored account logs in again when the game restarts
		logout();
		click(showing(OnlineOrOfflineDialog.class).findViewById(R.id.g4a_offline));
		assertTrue(playing() && !session().isOnline());
		// Back leaves the board for the splash, where "continue" restarts the game and the stored
		// account logs in again without a form.
		app.activity.onBackPressed();
		idle();
		click(showing(EmpireSplashDialog.class).findViewById(org.fenrenex.android.games.empire.R.id.continueGame));
		waitUntil(() -> playing() && session().isOnline());

		logout();
		click(showing(OnlineOrOfflineDialog.class).findViewById(R.id.g4a_online));
		click(showing(SelectLoginDialog.class).findViewById(R.id.g4a_selectLoginExisting));
		LoginExistingDialog dialog = showing(LoginExistingDialog.class);
		EditText name = dialog.findViewById(R.id.g4a_loginExistingName);
		name.setText("");
		// The picker lists the stored accounts; item 0 is "taken", and picking it fills in both
		// its name and its password.
		click(dialog.findViewById(R.id.g4a_selectAccount));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("taken", name.getText().toString());
		assertEquals("secret7", ((EditText) dialog.findViewById(R.id.g4a_loginExistingPassword)).getText().toString());
		// A long press asks whether to remove the stored account; confirming leaves no stored
		// names and clears the name field.
		dialog.findViewById(R.id.g4a_selectAccount).performLongClick();
		idle();
		press(showing(GameAlertDialog.class), 0);
		assertTrue(session().getAccountNames().isEmpty());
		assertEquals("", name.getText().toString());
	}

	@Test
	public void failuresOfferRetryOfflineOrTheStorePage() throws Exception {
		String tooOld = "This version of the game is too old. Please update it.";
		String storePage = "market://details?id=" + RuntimeEnvironment.getApplication().getPackageName();
		// A minimum version of 99.0.0 makes the server refuse the login as too old.
		server.setMinimumVersion("99.0.0");
		toLoginChoice();
		login("taken", "secret7");
		assertEquals(tooOld, message(showing(GameAlertDialog.class)));
		press(showing(GameAlertDialog.class), 0);
		// Button 0 of the too-old alert opens the app's page in the store.
		assertEquals(storePage, nextStartedData());

		server.setMinimumVersion(null);
		login("taken", "secret7");
		int first = match().getMatchId();
		// While down, the server answers requests with "Service Unavailable", which the alert
		// quotes.
		server.setDown(true);
		click(app.activity.findViewById(R.id.g4a_menuResetMatch));
		press(showing(GameAlertDialog.class), 0);
		waitUntil(() -> showing(GameAlertDialog.class) != null);
		assertEquals("The next match could not be loaded: Service Unavailable", message(showing(GameAlertDialog.class)));
		server.setDown(false);
		// Button 0 retries with the server up again, and the new match has a higher id than the
		// first.
		press(showing(GameAlertDialog.class), 0);
		waitUntil(this::playing);
		assertTrue(match().getMatchId() > first);

		// The version check also applies to the request for the next match, not only to login.
		server.setMinimumVersion("99.0.0");
		click(app.activity.findViewById(R.id.g4a_menuResetMatch));
		press(showing(GameAlertDialog.class), 0);
		waitUntil(() -> showing(GameAlertDialog.class) != null);
		assertEquals(tooOld, message(showing(GameAlertDialog.class)));
		press(showing(GameAlertDialog.class), 0);
		assertEquals(storePage, nextStartedData());
	}

	@Test
	public void loadGameByIdBringsBackItsModelAndMoves() {
		toLoginChoice();
		login("devel", "secret8");
		int id = match().getMatchId();
		// A RoboMenu lets the test build and prepare the options menu itself; item id 1 is the
		// load-by-id entry.
		RoboMenu menu = new RoboMenu(app.activity);
		app.activity.onCreateOptionsMenu(menu);
		app.activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(1).isVisible());

		// the client keeps two connections to the store: failed replies must give theirs back
		for (int gameId : new int[] { 999, 999, id }) {
			((RoboMenuItem) menu.findItem(1)).click();
			GameAlertDialog load = showing(GameAlertDialog.class);
			((EditText) load.findViewById(R.id.g4a_loadGameDialogInput)).setText(String.valueOf(gameId));
			press(load, 0);
			// Either the load fails with an alert, or the activity leaves DOWNLOADING_GAME when it
			// succeeds.
			waitUntil(() -> showing(GameAlertDialog.class) != null || !app.activity.getStateMachine().isIn(PlayState.DOWNLOADING_GAME));
			if (gameId == 999) {
				// No match 999 exists on the server, so both attempts fail with 404; only the
				// third load uses a real id.
				assertEquals("Error code: 404\nMessage: Not Found", message(showing(GameAlertDialog.class)));
				press(showing(GameAlertDialog.class), 0);
				waitUntil(this::playing);
			}
		}
		assertEquals("Game loaded.", ShadowToast.getTextOfLatestToast());
		assertEquals(server.getSeed(id), GameSeed.fromModel(app.activity.getGameApplication().getGameModel()));
		assertTrue(app.activity.getGameController().getMoveHistory().stream().allMatch(java.util.List::isEmpty));
		waitUntil(this::playing);
	}

	@Test
	@Config(application = EmpireApplication.class)
	public void crashAndReportAreSubmittedAtTheNextStart() {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// A no-op default handler keeps the simulated crash from going further; the previous
		// handler is put back in the finally block.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
		});
		try {
			app = new AppHarness().toSplash("http://127.0.0.1:9/games").newGame();
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("test crash"));
			// The crash file is written on a thread named "CrashReport"; the test waits until that
			// thread has ended.
			waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("CrashReport")));
			File crash = app.activity.getFileStreamPath("crash.data");
			assertTrue(crash.exists());

			app.activity.generateReport();
			ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(app.activity).getNextStartedActivity())
					.setup().get();
			// The report form is found by position: its second-to-last child is the text field,
			// and the first child of its last child is the submit button.
			ViewGroup form = (ViewGroup) ((ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0);
			((EditText) form.getChildAt(form.getChildCount() - 2)).setText("the robot cheats");
			click(((ViewGroup) form.getChildAt(form.getChildCount() - 1)).getChildAt(0));
			File queued = app.activity.getFileStreamPath("report.data-0");
			assertTrue(queued.exists());

			// A full shutdown and a new start with the server's address submit both queued files,
			// and both files are then deleted.
			app.controller.pause().stop().destroy();
			app = new AppHarness().start(server.getBaseUrl() + "/games");
			waitUntil(() -> !crash.exists() && !queued.exists());
			String toast = ShadowToast.getTextOfLatestToast();
			assertTrue(toast, toast.matches("Report \\d+ submitted\\."));
			// Strips every non-digit, so "Report 12 submitted." gives 12.
			int number = Integer.parseInt(toast.replaceAll("\\D", ""));
			assertTrue(new String(server.getReport(number).get("report")).contains("the robot cheats"));
			// The two reports get adjacent numbers in no fixed order, so the crash is numbered one
			// below or one above the user's report.
			Map<String, byte[]> crashed = server.getReport(number - 1) != null ? server.getReport(number - 1) : server.getReport(number + 1);
			assertTrue(new String(crashed.get("report")).contains("test crash"));
			assertTrue(crashed.keySet().containsAll(Arrays.asList("seed", "model", "moves", "log")));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	/** Ends turns past the turn limit and answers the screens up to the next match (played offline when asked). */
	void finishMatch() {
		BoardDriver board = new BoardDriver(app);
		boolean ended = false;
		// At most 30 steps; the loop stops once the end-of-match dialog has been seen and the
		// board is playing again with no dialog over it.
		for (int i = 0; i < 30 && !(ended && playing()); i++) {
			if (showing(EndMatchDialog.class) != null) {
				ended = true;
				showing(EndMatchDialog.class).dismiss();
			} else if (showing(MatchView.class) != null) {
				press(showing(MatchView.class), 0);
			} else if (showing(OnlineOrOfflineDialog.class) != null) {
				click(showing(OnlineOrOfflineDialog.class).findViewById(R.id.g4a_offline));
			} else if (showing(GameSettingsDialog.class) != null) {
				click(showing(GameSettingsDialog.class).findViewById(R.id.g4a_acceptButton));
			} else if (showing(EmpireSplashDialog.class) != null) {
				click(showing(EmpireSplashDialog.class).findViewById(org.fenrenex.android.games.empire.R.id.continueGame));
			} else {
				board.click("endTurnButton");
			}
			// One second of looper time per step, drawn as a screen would be, lets animations and
			// background work move on before the next screen is judged.
			app.run(1000);
		}
		assertTrue(ended && playing());
	}

	String ratings() {
		click(app.activity.findViewById(R.id.g4a_menuRatings));
		RatingsDialog dialog = showing(RatingsDialog.class);
		String text = message(dialog);
		press(dialog, 0);
		return text;
	}

	@Test
	public void finishedMatchesAreRatedOnTheDeviceAndByTheStore() {
		int limit = EmpireRules.TURN_LIMIT;
		// With a limit of 0 the match ends at the first end of a turn; the field is static and is
		// restored in finally for the other tests.
		EmpireRules.TURN_LIMIT = 0;
		try {
			toLoginChoice();
			click(showing(OnlineOrOfflineDialog.class).findViewById(R.id.g4a_offline));
			finishMatch();
			String offline = ratings();
			assertTrue(offline, offline.startsWith("MatchCount: 1\n"));
			// kept in the file the app reads its offline ratings from when it starts
			GameApplication application = app.activity.getGameApplication();
			// Registering the app's rating rules before load reads the same file the app reads
			// when it starts.
			OfflineRatingStore kept = new OfflineRatingStore(new File(app.activity.getFilesDir(), "offline-ratings.dat"), false);
			application.getRatingList().forEach(kept::registerRule);
			kept.load();
			assertTrue(kept.getRatingValues(application.getOptions().getGameId(), session().getPrincipal()).containsValue(1));

			logout();
			login("devel", "secret8");
			finishMatch();
			String online = ratings();
			// Logging out and back in must show the same text, so the online ratings come from the
			// store again and differ from the offline ones by lacking MatchCount.
			logout();
			login("devel", "secret8");
			assertTrue(online, online.contains("MatchWinStreak: 1 (1)") && !online.contains("MatchCount"));
			assertEquals(online, ratings());
		} finally {
			EmpireRules.TURN_LIMIT = limit;
		}
	}
}
