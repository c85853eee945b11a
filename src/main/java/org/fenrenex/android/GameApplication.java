/*
 * Serves as the process-wide hub of a game app. The constructor wires up logging, and onCreate
 * then builds the game definition from the subclass's createGameFactory, loads settings, sets up
 * the ad manager and the game-store clients, and starts analytics. Most other members hand out
 * what onCreate built or read the GameSession installed through setGameRunner, so they assume
 * onCreate has run and, for match calls, that a runner is set. Subclasses supply the definition,
 * robot names and views through the abstract methods and adjust behaviour by overriding the
 * boolean hooks. Products, robot names, options and seen-flags are resolved lazily and cached on
 * the instance.
 */
package org.fenrenex.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.UUID;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.ad.AdFormat;
import org.fenrenex.android.ad.AdManager;
import org.fenrenex.android.ad.AdMobBanner;
import org.fenrenex.android.ad.AdMobInterstitial;
import org.fenrenex.android.ad.AdmobAdProvider;
import org.fenrenex.android.ad.AmazonAdProvider;
import org.fenrenex.android.ad.AmazonInterstitialAd;
import org.fenrenex.android.ad.DummyAdProvider;
import org.fenrenex.android.ad.FacebookAdProvider;
import org.fenrenex.android.ad.FacebookAdapter;
import org.fenrenex.android.ad.ValberixAdapter;
import org.fenrenex.android.ad.HouseAdProvider;
import org.fenrenex.android.ad.InMobiAdapter;
import org.fenrenex.android.ad.NullAdProvider;
import org.fenrenex.android.analytics.Analytics;
import org.fenrenex.android.option.AndroidOptionsEditor;
import org.fenrenex.android.option.AppSettings;
import org.fenrenex.android.play.PlayHost;
import org.fenrenex.android.rating.RatingTracker;
import org.fenrenex.android.shop.Product;
import org.fenrenex.android.report.CrashReporter;
import org.fenrenex.android.report.ModelCaptureListener;
import org.fenrenex.android.support.MainEventQueue;
import org.fenrenex.android.support.PreferencesStore;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.android.test.ScenarioRunner;
import org.fenrenex.android.userinfo.MatchView;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.android.view.ViewSupplier;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.GameId;
import org.fenrenex.game.controller.local.ControllerFactory;
import org.fenrenex.game.definition.GameDefinition;
import org.fenrenex.game.handler.Factory;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.ChoiceSetting;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.Named;
import org.fenrenex.game.option.RobotOptions;
import org.fenrenex.game.option.RobotOptionsImpl;
import org.fenrenex.game.option.UnsupportedOptionCombination;
import org.fenrenex.game.option.VariantSpec;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.MatchCountRating;
import org.fenrenex.game.rating.RatingRule;
import org.fenrenex.game.robot.PlayerTypeKey;
import org.fenrenex.game.robot.RobotFactoryRegistry;
import org.fenrenex.game.robot.RobotStrategy;
import org.fenrenex.game.session.GameSession;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LocalAccounts;
import org.fenrenex.gamestore.client.OfflineRatingStore;
import org.fenrenex.gamestore.client.RatingResultSet;
import org.fenrenex.logging.DefaultLogFormatter;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.logging.Logger;
import org.fenrenex.logging.MultiLogHandler;
import org.fenrenex.logging.PrintStreamLogHandler;
import org.fenrenex.logging.RingLogHandler;
import org.fenrenex.marked.MarkedLifecycle;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.security.FeatureSet;
import org.fenrenex.security.Roles;
import org.fenrenex.util.SoftwareVersion;

/**
 * Basis-Klasse f체r die App (Einstiegspunkt)
 * .
 */
public abstract class GameApplication extends Application {

    /**
     * The game store's base address; the system property "gamestore.base", when a run sets it
     * before the app starts, points it at another server.
     */
    final String STORE_BASE = System.getProperty("gamestore.base", "https://cloud.gamestore.example");

    /**
     * Installed as the root logger by the constructor, which also gives it its handler and the
     * DEBUG level.
     */
    private final Logger log = Logger.getLogger("G4A");

    /**
     * Keeps log output in memory for getLogBuffer; when AppConfig.isAmazon is true it sits next to
     * a handler that prints to System.err.
     */
    private final RingLogHandler logBuffer;
    /** Scenario Runner f체r Testszenarien */
    private ScenarioRunner testRunner;
    /** Game Store Client, mediiert Zugriff auf Online Spielstore */
    private GameStoreClient gameStoreClient;
    /**
     * Created anew by setGameRunner for each runner; null until the first one is set.
     */
    private ModelCaptureListener report;
    private GameFactory<?, ?> rules;
    private ControllerFactory ratings;
    /**
     * Built once in onCreate by createGameFactory; rules, ratings and the options holder come from
     * it, and getGameName, getRatingList and getGameEngine read it on every call, so none of them
     * work before onCreate.
     */
    private GameDefinition config;
    /** Versionsnummer */
    private SoftwareVersion version;
    /** Optionen des Spiels */
    private VariantSpec optionsHolder;
    /** Optionen der Intelligenz */
    private RobotOptions robotOptions;
    /** Zugriff auf Optionen */
    private final AppSettings optionsStore;
    /**
     * Cache filled by the first getRobotNames call and returned unchanged afterwards.
     */
    private String[] robotNames;
    /**
     * Created lazily by getOptions; setting it to null through setOptions makes the next
     * getOptions build a new one.
     */
    private GameOptions gameOptions;
    /**
     * Holds the offline rating store under LocalAccounts.DEFAULT; replaced each time initGameStore
     * runs.
     */
    private RatingResultSet storeClient;
    private RatingTracker ratingTracker;
    /** Aktives Partieobjekt */
    private GameSession gameRunner;
    /** Liste der Produkte */
    private List<Product> products;
    /** Eintrag in der Kaufliste - Zeitmaschine */
    private Product timeMachineProduct;
    /** Eintrag in der Kaufliste - Hint-Schaltfl채che */
    private Product hintProduct;
    /** Eintrag in der Kaufliste - Deaktivierung der Werbung */
    private Product adRemovalProduct;
    /** Zugriff auf Werbe-Wchsler (AdNetwork) */
    private AdManager adManager;
    /**
     * Read by createView for the match view; null until setMatch is called.
     */
    private Match match;
    /**
     * In-memory record of flags marked in this process, checked by isFlagSeen after the
     * preferences.
     */
    private final Set<String> seenFlags;
    /** Strategy of getRobotMove, kept with its model as a robot seat's is */
    private RobotStrategy robotMoveGenerator;
    /**
     * The model robotMoveGenerator was built for, compared with == so a different model object
     * triggers a rebuild even if its content is the same.
     */
    private GameModel<?, ?, ?> robotMoveModel;

    /**
     * Only logging and the two final fields are set up here; everything needing resources or
     * preferences waits for onCreate, because the application has no base context yet while it is
     * being constructed.
     */
    public GameApplication() {
        Logger.setRootLogger(log);
        logBuffer = new RingLogHandler(1000, new DefaultLogFormatter());
        // With AppConfig.isAmazon true, a MultiLogHandler sends records both to the ring buffer
        // and to System.err; otherwise the buffer is the only handler.
        if (AppConfig.isAmazon()) {
            MultiLogHandler h = new MultiLogHandler();
            h.addHandler(logBuffer);
            h.addHandler(new PrintStreamLogHandler(System.err, new DefaultLogFormatter(), true));
            log.setHandler(h);
        } else {
            log.setHandler(logBuffer);
        }
        // DEBUG is set unconditionally, whatever the build type.
        log.setLevel(LogLevel.DEBUG);
        this.optionsStore = new AppSettings();
        this.seenFlags = new HashSet<String>();
    }

    public Logger getLogger() {
        return log;
    }

    public RingLogHandler getLogBuffer() {
        return logBuffer;
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex is installed before super.attachBaseContext so classes in secondary dex files
        // can be loaded by anything that runs during startup.
        android.support.multidex.MultiDex.install(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The app version must parse as a SoftwareVersion; a ParseException is rethrown unchecked
        // and aborts startup.
        try {
            version = new SoftwareVersion(CrashReporter.getAppVersion(this));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        // config must be set first: the next three lines, createAdManager through getGameName, and
        // initGameStore through getDescriptor and getRatingList all read it.
        config = createGameFactory();
        rules = config.getFactory();
        ratings = config.getController();
        optionsHolder = config.createOptions();
        robotOptions = new RobotOptionsImpl();
        // The default card size is given before load reads the stored settings.
        optionsStore.setDefaultCardSize(1);
        optionsStore.load(this);
        // createAdManager also stores the manager in this field itself, and this assignment keeps
        // the same instance.
        adManager = createAdManager();
        initGameStore();
        ratingTracker = new RatingTracker(this);

        Analytics.init(this);
    }

    /**
     * Stellt alle notwendigen Mittel f체r die Verbindung zum Store bereit.
     */
    public void initGameStore() {
        // Shares the "login-prefs" file with getInstallId, which keeps the device id there.
        PreferencesStore preferencesStore = new PreferencesStore(getSharedPreferences("login-prefs", MODE_PRIVATE));
        File ratingsFile = new File(getFilesDir(), "offline-ratings.dat");
        boolean logEnabled = isLogEnabled();
        OfflineRatingStore offlineStore = new OfflineRatingStore(ratingsFile, logEnabled);
        // A new result set on every call, so calling initGameStore again drops earlier
        // registrations.
        storeClient = new RatingResultSet(true);

        List<RatingRule> ratingList = getRatingList();
        // All rules from getRatingList, one count rule plus the variant's own rules per variant,
        // are registered before offlineStore.load is called.
        for (RatingRule rule : ratingList) {
            offlineStore.registerRule(rule);
        }
        offlineStore.load();
        storeClient.register(offlineStore, LocalAccounts.DEFAULT);

        try {
            // Same parse as in onCreate; a version that fails to parse ends here with a
            // RuntimeException.
            final String versionCode = CrashReporter.getAppVersion(this);
            SoftwareVersion version = new SoftwareVersion(versionCode);
            String deviceId = getInstallId();
            // Requests go to STORE_BASE plus "/games"; the offline store registered in storeClient
            // above is passed in too, so both refer to one instance.
            gameStoreClient = new GameStoreClient(STORE_BASE + "/games", version, config.getDescriptor(), deviceId, preferencesStore, offlineStore);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ermittelt eine per-Device (per Application Installation) ID.
     */
    private synchronized String getInstallId() {
        // The first call creates a random UUID and saves it with apply; later calls and later runs
        // read the saved one back. apply updates the in-memory preferences at once, so a second
        // call in this process sees the id before it reaches disk. synchronized keeps two threads
        // from each creating a different id on the first call. A saved value that is not a UUID
        // makes UUID.fromString throw IllegalArgumentException.
        SharedPreferences sp = getSharedPreferences("login-prefs", Context.MODE_PRIVATE);
        String id = sp.getString("device-id", null);
        final UUID uuid;
        if (id != null) {
            uuid = UUID.fromString(id);
        } else {
            uuid = UUID.randomUUID();
            sp.edit().putString("device-id", uuid.toString()).apply();
        }
        return uuid.toString();
    }

    public RatingResultSet getStoreClient() {
        return storeClient;
    }

    public RatingTracker getRatingTracker() {
        return ratingTracker;
    }

    /**
     * Ermittelt die AppVersion.
     *
     */
    public String getVersionString() {
        return CrashReporter.getAppVersion(this);
    }

    public SoftwareVersion getSoftwareVersion() {
        return version;
    }

    /**
     * Ermittelt die Version der Applikation.
     *
     */
    public int getVersionCode() {
        // Falls back to 0 when the package lookup throws; the exception is only printed.
        int result = 0;
        try {
            result = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private AdManager createAdManager() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen size in density-independent pixels, truncated; for example 1080x1920 px at
        // density 3.0 gives w = 360 and h = 640.
        int h = (int) (metrics.heightPixels / metrics.density);
        int w = (int) (metrics.widthPixels / metrics.density);
        AdFormat bannerFormat;
        // Two thirds of the width and an eighth of the height are compared with 468x60 and 728x90.
        // 360x640 gives 240 and 80, below 468, so SMALL; 800x600 gives 533 and 75, enough for
        // MEDIUM but not for 728x90; 1280x800 gives 853 and 100, so LARGE.
        if (w * 2 / 3 >= 468 && h / 8 >= 60) {
            if (w * 2 / 3 >= 728 && h / 8 >= 90) {
                bannerFormat = AdFormat.LARGE;
            } else {
                bannerFormat = AdFormat.MEDIUM;
            }
        } else {
            bannerFormat = AdFormat.SMALL;
        }

        // Builds the ad-control request address; only the brand is URL-encoded, and the other
        // values are appended as they come.
        StringBuilder sb = new StringBuilder(STORE_BASE + "/store-doc/ad-control");
        sb.append("?game=").append(getGameName());
        sb.append("&version=").append(getVersionString());
        sb.append("&versionNumber=").append(getVersionCode());
        sb.append("&platform=").append(AppConfig.getStore());
        sb.append("&android=").append(AppConfig.sdkInt);
        try {
            sb.append("&brand=").append(URLEncoder.encode(Build.BRAND, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            // nobody expects this
            ex.printStackTrace();
            sb.append("&brand=unknown");
        }
        sb.append("&bannerFormat=").append(bannerFormat.name());

        SharedPreferences prefs = getSharedPreferences("ads", Context.MODE_PRIVATE);
        // When no network list is stored yet, the "ads" preferences get a single network named
        // blank with weight 100. commit writes synchronously, so these values are in place before
        // AdManager is built below.
        if (prefs.getString("networks", null) == null) {
            // Vorbelegung mit Dummy-Werten
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("networks", "blank");
            editor.putString("blank.weight", "100");
            editor.commit();
        }

        // Set builtin Ad Loaders.
        String packageName = getPackageName();
        try {
            // Reads the publisher id from the manifest meta-data; a NameNotFoundException is only
            // printed and skips every registration in this block.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String adMobPublisherId = (String) applicationInfo.metaData.get("ADMOB_PUBLISHER_ID");
            // Stores the new manager in the adManager field, which the refresh and the return
            // below read.
            adManager = new AdManager(sb.toString(), getSharedPreferences("ads", Context.MODE_PRIVATE), getGameName(), AppConfig.getStore(), bannerFormat, new AdMobBanner("admob"), adMobPublisherId);
            adManager.registerNetwork(new DummyAdProvider());
            // The two extra banner keys are registered only when a subclass makes isAdmobSecondary
            // return true.
            if (isAdmobSecondary()) {
                adManager.registerNetwork(new AdMobBanner("admob2"));
                adManager.registerNetwork(new AdMobBanner("admob3"));
            }
            // Several instances of one provider class differ only in the key string passed in.
            adManager.registerNetwork(new AdmobAdProvider("admob-native1"));
            adManager.registerNetwork(new AdmobAdProvider("admob-native2"));
            adManager.registerNetwork(new AdmobAdProvider("admob-native3"));
            adManager.registerNetwork(new FacebookAdProvider("facebook"));
            adManager.registerNetwork(new FacebookAdProvider("facebook2"));
            adManager.registerNetwork(new FacebookAdProvider("facebook3"));
            adManager.registerNetwork(new AmazonAdProvider("amazon"));
            adManager.registerNetwork(new AmazonAdProvider("amazon2"));
            adManager.registerNetwork(new AmazonAdProvider("amazon3"));
            adManager.registerNetwork(new NullAdProvider("mopub"));
            adManager.registerNetwork(new NullAdProvider("mopub2"));
            adManager.registerNetwork(new NullAdProvider("mopub3"));
            adManager.registerNetwork(new HouseAdProvider("house"));
            adManager.registerNetwork(new HouseAdProvider("house2"));
            adManager.registerNetwork(new HouseAdProvider("house3"));
            adManager.registerNetwork(new HouseAdProvider("house4"));
            adManager.registerNetwork(new ValberixAdapter("valberix"));
            adManager.registerNetwork(new ValberixAdapter("valberix2"));
            adManager.registerNetwork(new ValberixAdapter("valberix3"));
            adManager.registerNetwork(new ValberixAdapter("valberix4"));
            adManager.registerNetwork(new AdMobInterstitial("admob-inter"));
            adManager.registerNetwork(new AdMobInterstitial("admob-inter2"));
            adManager.registerNetwork(new AmazonInterstitialAd("amazon-inter"));
            adManager.registerNetwork(new AmazonInterstitialAd("amazon-inter2"));
            adManager.registerNetwork(new FacebookAdapter("facebook-inter"));
            adManager.registerNetwork(new FacebookAdapter("facebook-inter2"));
            adManager.registerNetwork(new InMobiAdapter("inmobi-inter"));
            adManager.registerNetwork(new InMobiAdapter("inmobi-inter2"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The manager refreshes once at creation; refreshAds calls the same method later.
        adManager.refresh();
        return adManager;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public void setUserName(String loginId) {
        // Passes the login id to the store client's setBaseUrl, so initGameStore must have run.
        gameStoreClient.setBaseUrl(loginId);
    }

    /**
     * Startet Szenarios.
     */
    public void startTest(FenreNexActivity activity, MainEventQueue eventQueue, String testName, boolean exceptionsAreOK) {
        // Replaces any earlier runner; getTestRunner returns null until this is called.
        testRunner = new ScenarioRunner(activity, eventQueue, testName, exceptionsAreOK);
    }

    public ScenarioRunner getTestRunner() {
        return testRunner;
    }

    public AppSettings getOptionsStore() {
        return optionsStore;
    }

    public GameStoreClient getGameStore() {
        return gameStoreClient;
    }

    public LocalAccounts getStoreSession() {
        // Throws NullPointerException if initGameStore has not run; isAdRemoved, isExtended,
        // isFirstMatch and setGameRunner go through here and need the same.
        return gameStoreClient.getSession();
    }

    public void setGameRunner(GameSession runner) {
        this.gameRunner = runner;
        // The session's task queue must be a MarkedLifecycle; any other kind fails this cast with
        // ClassCastException.
        MarkedLifecycle markedLifecycle = (MarkedLifecycle) gameRunner.getTaskQueue();
        // A new report listener is made for each runner, and the ad manager's listener is replaced
        // with the same lifecycle, so both refer to the current session.
        this.report = new ModelCaptureListener(getStoreSession(), gameRunner,
                markedLifecycle, shouldShowAds());

        adManager.setListener(markedLifecycle);
    }

    public GameSession getGameRunner() {
        return gameRunner;
    }

    /**
     * Spiel-Aktionen
     */
    public List<List<PlayerMove>> getPlayerMoves() {
        // Needs a runner set through setGameRunner; unlike getGameModel, this and getMatchResult
        // do not check for null.
        return gameRunner.getMoveHistory();
    }

    /**
     * Liefert das Ergebnis des Matches.
     */
    public MatchResult getMatchResult() {
        return gameRunner.getMatchResult();
    }

    @SuppressWarnings("rawtypes")
    public GameModel<?, ?, ?> getGameModel() {
        // Returns null instead of throwing when no runner is set; createView and getRobotMove use
        // the result without checking.
        if (gameRunner == null) {
            System.err.println("<PO> gameRunner == null!");
            return null;
        }
        return gameRunner.getCurrentModel();
    }

    public RobotOptions getRobotOptions() {
        return robotOptions;
    }

    /**
     * Liefert Regelwerk.
     */
    public GameFactory<?, ?> getGameRules() {
        return rules;
    }

    public ControllerFactory getRatings() {
        return ratings;
    }

    public RobotFactoryRegistry<?> getGameEngine() {
        return config.getView();
    }

    /**
     * Liefert den Holder f체r die Optionen.
     */
    public VariantSpec getOptionsHolder() {
        return optionsHolder;
    }

    /**
     * Ermittelt die Liste der Ratings-Regeln.
     *
     */
    public List<RatingRule> getRatingList() {
        // For each variant a MatchCountRating with 999 comes first, followed by that variant's
        // rules from config.getRatings with false; with variants A and B the list reads A-count,
        // A-rules, B-count, B-rules.
        List<RatingRule> ratingList = new ArrayList<RatingRule>();
        for (GameId variantId : config.getDescriptor().getVariants()) {
            ratingList.add(new MatchCountRating(variantId, 999));
            List<RatingRule> rules = config.getRatings(variantId, false);
            ratingList.addAll(rules);
        }
        return ratingList;
    }

    public boolean isAdRemoved() {
        // True only when the session's principal holds Roles.TESTER; a null principal gives false.
        // isExtended does the same for Roles.DEVELOPER.
        FeatureSet roles = getStoreSession().getPrincipal();
        return roles != null && roles.hasRole(Roles.TESTER);
    }

    public boolean isExtended() {
        FeatureSet roles = getStoreSession().getPrincipal();
        return roles != null && roles.hasRole(Roles.DEVELOPER);
    }

    /**
     * Pr체ft, ob die aktuelle (Android-)Anwendung im Developer Modus l채uft.
     */
    public boolean isDebug() {
        return AppConfig.isDebug();
    }

    protected boolean shouldShowAds() {
        // Overridable; the value is handed to each new ModelCaptureListener in setGameRunner.
        return true;
    }

    public ModelCaptureListener getReport() {
        return report;
    }

    /**
     * Internationalisierte Roboternamen
     */
    public synchronized String[] getRobotNames() {
        // synchronized and cached: names are resolved once and the same array is returned
        // afterwards, so a caller that changes an element changes it for every later caller.
        if (robotNames != null) {
            return robotNames;
        }

        final String[] defaultNames = loadRobotNames();
        robotNames = new String[defaultNames.length];
        final String packageName = getPackageName();
        final Resources res = getResources();
        for (int i = 0; i < defaultNames.length; ++i) {
            final String defaultName = defaultNames[i];
            robotNames[i] = defaultName;
            // Null or empty names are kept as they are, without a lookup.
            if (defaultName != null && !defaultName.equals("")) {
                try {
                    // Looks up a string resource named g4a_robot plus the name, for example
                    // g4a_robotAlpha for Alpha; getIdentifier returns 0 when none exists, and the
                    // untranslated name stays.
                    final int id = res.getIdentifier("g4a_robot" + defaultName, "string", packageName);
                    if (id > 0) {
                        robotNames[i] = res.getString(id);
                    } else {
                        System.err.println("no robot name translation found for " + defaultName);
                    }
                } catch (MissingResourceException x) {
                    log.info("no robot name translations");
                }
            }
        }

        return robotNames;
    }

    /**
     * Liefert den MatchView
     */
    public GameDialog createView(FenreNexActivity context, boolean isEnd) {
        // Model and result come from the activity's application, but the match comes from this
        // instance's field; a runner must be set, because getGameModel returns null without one.
        GameApplication app = context.getGameApplication();
        int nTeams = app.getGameModel().getPlayerCount();
        MatchResult matchResult = app.getGameRunner().getMatchResult();
        return new MatchView(context, matchResult, match, nTeams, isEnd);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public RobotStrategy createMoveGenerator(GameModel<?, ?, ?> model, int teamnr) {
        // Builds a fresh GameDefinition through createGameFactory on every call instead of reusing
        // config, then picks the default robot factory for the model's options.
        RobotFactoryRegistry<?> config = createGameFactory().getView();
        String factoryname = config.findDefault(model.getOptions());
        Factory factory = (Factory) config.getFactory(new PlayerTypeKey(factoryname));
        // The strategy is created for seat 0 with that seat's player info from the table model.
        return (RobotStrategy) factory.create(model, 0, model.getPublicModel().getTableModel().getPlayerInfo(0));
    }

    public Move getRobotMove() {
        GameModel<?, ?, ?> model = getGameModel();
        // The strategy is rebuilt only when the current model object differs from the cached one,
        // and the old strategy is disposed first; with an unchanged model the same strategy
        // answers every call.
        if (model != robotMoveModel) {
            if (robotMoveGenerator != null)
                robotMoveGenerator.dispose();
            robotMoveGenerator = createMoveGenerator(model, 0);
            robotMoveModel = model;
        }
        return robotMoveGenerator.chooseMove();
    }

    public PlayHost createPlayHost(Context context, BaseDialogController viewController, Move move) {
        return null;
    }

    public AndroidOptionsEditor.Translator getTranslator() {
        return null;
    }

    public List<Product> createProducts() {
        // The order is ad removal, time machine, hint; ensureProducts finds them by the ids
        // "ad_removal", "time_machine" and "hint", so an override needs these ids for the buy
        // checks to see its products.
        List<Product> result = new ArrayList<Product>();
        Resources resources = getResources();

        result.add(createAdRemovalProduct());
        result.add(new Product("time_machine", resources.getString(R.string.g4a_product_time_machine), resources
                .getString(R.string.g4a_product_time_machine_description), resources.getDrawable(R.drawable.g4a_time_machine_down), false));
        result.add(new Product("hint", resources.getString(R.string.g4a_product_hint), resources
                .getString(R.string.g4a_product_hint_description), resources.getDrawable(R.drawable.g4a_hint_down), false));

        return result;
    }

    protected Product createAdRemovalProduct() {
        Resources resources = getResources();
        return new Product("ad_removal", resources.getString(R.string.g4a_product_ad_removal), resources.getString(R.string.g4a_product_ad_removal_description),
                resources.getDrawable(R.drawable.g4a_ad_removal), false);
    }

    public MoveContext getMoveSource() {
        return null;
    }

    public String getGameName() {
        return config.getDescriptor().getName();
    }

    public GameOptions getOptions() {
        if (gameOptions == null) {
            // Built from the options holder on first use and cached until setOptions replaces it.
            gameOptions = (GameOptions) optionsHolder.createOptions();
        }
        return gameOptions;
    }

    /**
     * Setzt Spieloptionen
     */
    public void setOptions(GameOptions options) {
        // null is accepted and makes the next getOptions create new options from the holder.
        this.gameOptions = options;
    }

    public Match getMatch() {
        return match;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    /**
     * With two teams, only WIN, TIE and LOSS are accepted; any other comparison throws. With more
     * teams, team 0 is compared with every other team, and place = nTeams - wins, or 1 when
     * team 0 lost to no one. Example: 4
     * teams, 1 win, no ties gives the intermediate message with place 3. 4 teams and 3 wins gives
     * place 1.
     */
    public String formatResult(Resources resources, ContestResult result) {
        int msg;
        int place;

        if (result.getTeamCount() == 2) {
            switch (result.compareTeams(0, 1)) {
                default:
                    throw new RuntimeException();
                case WIN:
                    msg = R.string.g4a_endMatchResultWin;
                    place = 1;
                    break;
                case TIE:
                    msg = R.string.g4a_endMatchResultTie;
                    place = 1;
                    break;
                case LOSS:
                    msg = R.string.g4a_endMatchResultLoss;
                    place = 2;
                    break;
            }
        } else {
            int wins = 0;
            int nSameTotal = 0;
            int nTeams = result.getTeamCount();

            // Team 0 is compared with each other team; LOSS and any other outcome add nothing
            // here.
            for (int i = 1; i < nTeams; ++i) {
                switch (result.compareTeams(0, i)) {
                    case WIN:
                        ++wins;
                        break;
                    case TIE:
                        ++nSameTotal;
                        break;
                    default:
                        break;
                }
            }

            // No losses means first place; for example 3 teams with 1 win and 1 tie gives the
            // shared first-place message.
            if (wins + nSameTotal == nTeams - 1) {
                // first place
                place = 1;
                msg = nSameTotal > 0 ? R.string.g4a_endMatchResultFirstShared : R.string.g4a_endMatchResultFirst;
            } else if (wins == 0) {
                // last place
                place = nTeams - wins;
                // With no wins the place is nTeams even when there are ties: 4 teams, 0 wins and 1
                // tie gives the shared last-place message with place 4.
                msg = nSameTotal > 0 ? R.string.g4a_endMatchResultLastShared : R.string.g4a_endMatchResultLast;
            } else {
                // intermediate place (not 0 and not nTeams - 1)
                place = nTeams - wins;
                msg = nSameTotal > 0 ? R.string.g4a_endMatchResultPlaceShared : R.string.g4a_endMatchResultPlace;
            }
        }

        // The chosen string resource is formatted with the result's string form and the place.
        return resources.getString(msg, result.toString(), place);
    }

    public int getRequestTimeout() {
        return 3000;
    }

    public boolean isPurchaseEnabled() {
        return AppConfig.isMarketEnabled();
    }

    private void ensureProducts() {
        // createProducts runs only once; later calls reuse the list and the three product fields.
        if (products == null) {
            products = createProducts();
            for (Product product : products) {
                // Products with any other id stay in the list but get no field.
                switch (product.getId()) {
                    case "ad_removal":
                        adRemovalProduct = product;
                        break;
                    case "time_machine":
                        timeMachineProduct = product;
                        break;
                    case "hint":
                        hintProduct = product;
                        break;
                }
            }
        }
    }

    public boolean canBuyTimeMachine() {
        ensureProducts();
        // Needs purchases enabled, the product present and not locked.
        return isPurchaseEnabled() && timeMachineProduct != null && !timeMachineProduct.isLocked();
    }

    public boolean canBuyHint() {
        ensureProducts();
        // Checks only that the hint product exists and is not locked; isPurchaseEnabled is not
        // consulted here.
        return hintProduct != null && !hintProduct.isLocked();
    }

    public boolean showHintButton() {
        // Any one condition is enough; a version string such as "0.9" shows the button, while
        // "1.0" shows it only if another condition holds.
        return AppConfig.isAmazon() || AppConfig.isKindle() || AppConfig.adsBlocked || isFlagSeen("hint") || getVersionString().startsWith("0.");
    }

    public boolean showTimeMachineButton() {
        return AppConfig.isAmazon() || AppConfig.isKindle() || AppConfig.adsBlocked || isFlagSeen("time_machine") || getVersionString().startsWith("0.");
    }

    public boolean isFirstMatch() {
        // A login count of 0 or 1 both count as the first match.
        return getStoreSession().getLoginCount() <= 1;
    }

    public boolean usesCustomLayout() {
        return false;
    }

    public boolean showAdsOnStart() {
        // True only for debug builds that are not on Kindle.
        return isDebug() && !AppConfig.isKindle();
    }

    public boolean showAdsOnExit() {
        // Any one of these conditions makes it true, including a removed-ads principal and enabled
        // reporting.
        return getVersionString().startsWith("0.") || AppConfig.isKindle() || AppConfig.isAmazon() || isAdRemoved() || getOptionsStore().isReportingEnabled();
    }

    public void refreshAds() {
        // Downloads the ad settings again; no interstitial is shown.
        adManager.refresh();
    }

    public void refreshInterstitialAds() {
        // Calls displayInterstitial on the ad manager, whereas refreshAds calls refresh.
        adManager.displayInterstitial();
    }

    public boolean hasActionBar() {
        return true;
    }

    public GameDialog createGameView(FenreNexActivity game) {
        return null;
    }

    public boolean hasMenu() {
        return false;
    }

    public boolean isResetEnabled() {
        return true;
    }

    public boolean isOfflineOnly() {
        return false;
    }

    public boolean isRatingsEnabled() {
        return true;
    }

    public boolean isSocialLoginEnabled() {
        return false;
    }

    /**
     * Called in onCreate and again by every createMoveGenerator call, so implementations run more
     * than once per process.
     */
    public abstract GameDefinition createGameFactory();

    /**
     * Called only by the first getRobotNames; null or empty entries are kept untranslated.
     */
    public abstract String[] loadRobotNames();

    public void onPauseGame()
    {
    }

    public void onResumeGame()
    {
    }

    public String getOptionsDescription(GameOptions options)
    {
        return null;
    }

    public boolean isRated()
    {
        return true;
    }

    public abstract ViewSupplier createActivityView(FenreNexActivity context);

    public abstract Factory<?> createMatchView(FenreNexActivity context, 
            MarkedLifecycle queue);

    public Typeface getTypeface() {
        return null;
    }

    protected String buildOptionsDescription(GameOptions options)
    {
        StringBuilder sb = new StringBuilder();
        ResourceHelper rh = new ResourceHelper(this);

        VariantSpec holder = getOptionsHolder();
        
        try
        {
            // Writes the given options into the shared holder, which changes what getOptionsHolder
            // returns elsewhere; an unsupported combination is only logged, and the loop below
            // runs on the holder as it then stands.
            holder.readFrom(options);
        }
		catch (UnsupportedOptionCombination e)
		{
            log.info("unsupported option combination: " + options);
        }
        for (Named setting : getOptionsHolder().getSettings())
        {
            // Settings are separated by newlines, with none before the first.
            if (sb.length() != 0)
            {
                sb.append("\n");
            }
            String baseId = setting.getName();
            String value = null;
            
            // Only ChoiceSetting is supported; any other setting type aborts the whole description
            // with a RuntimeException.
            if (setting instanceof ChoiceSetting)
            {
                value=((ChoiceSetting)setting).getValue().toString();
            }
            else
            {
                throw new RuntimeException("Cannot generate option description from " + setting);
            }
            // Each line is label, a space, then the value text, both looked up by key: a setting
            // named size with value 9 reads listEditor_size_label and listEditor_size_item_9.
            sb.append(rh.getString("listEditor_" + baseId
                    + "_label"));
            sb.append(" ");
            sb.append(rh.getString("listEditor_"
                    + baseId + "_item_" + value));
        }
        
        return sb.toString();
    }

    public boolean hasTitle()
    {
        return false;
    }

    public boolean hasFullscreen()
    {
        return false;
    }

    public boolean hasSound()
    {
        return false;
    }

    public int getLayoutId()
    {
        return -1;
    }

    /**
     * Bildet aus Android-ID und Namen einen geraeteabhaengigen Schluessel.
     */
    private String getDeviceKey(String gameName) {
        // The key is the decimal String.hashCode of the Android ID joined with the given name, so
        // it depends on both device and name.
        @SuppressWarnings("deprecation") String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            // A null ID is replaced by this constant, so devices that report none derive the same
            // keys for a given name.
            androidId = "d9774d56d682e549e";
        }
        androidId = androidId + gameName;
        return String.valueOf(androidId.hashCode());
    }

    public void markFlagSeen(String name) {
        // Recorded in memory first, so isFlagSeen sees it at once; the preference write uses apply
        // and reaches disk later.
        seenFlags.add(name);
        SharedPreferences.Editor editor = getSharedPreferences("fenrenex", Context.MODE_PRIVATE).edit();
        editor.putBoolean(getDeviceKey(name), true);
        editor.apply();
    }

    public boolean isFlagSeen(String name) {
        // The stored preference is checked first; the in-memory set covers flags marked in this
        // process.
        if (getSharedPreferences("fenrenex", Context.MODE_PRIVATE).getBoolean(getDeviceKey(name), false)) {
            return true;
        }
        return seenFlags.contains(name);
    }

    public boolean isRobotStartFirst() {
        return false;
    }

    public String getLegacyId() {
        // Throws unless a subclass overrides it.
        throw new UnsupportedOperationException();
    }

    public boolean isAdmobSecondary() {
        return false;
    }

    public boolean isAdsSupported() {
        return true;
    }

    protected boolean isLogEnabled() {
        return true;
    }

    public boolean isNetworkAllowed() {
        return true;
    }

    /**
     * The returned size is the format's width and height. Example: a 320x50 format
     * gives {320, 50}.
     */
    public int[] getBannerSize() {
        // Needs the ad manager from onCreate; the array is ordered width, then height.
        AdFormat format = getAdManager().getBannerFormat();
        int height = format.getHeight();
        int width = format.getWidth();
        return new int[] {width, height};
    }
}
