/*
 * Sets up the Empire game on top of the shared GameApplication framework. The constructor sets
 * option flags before onCreate runs. onCreate then builds the game log, the unit bitmap cache, the
 * button typeface and the sound effects, which other code reaches through the getters. The create
 * methods give the framework its game definition, match factory, chart view and splash dialog, and
 * most other overrides return fixed answers that turn framework features on or off. This class
 * never builds the message panel; it stays null until setMessagePanel is called.
 */
package org.fenrenex.android.games.empire;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.BaseDialogController;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.shop.Product;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.empire.tutorial.MessagePanel;
import org.fenrenex.android.games.empire.util.SoundEffects;
import org.fenrenex.android.games.empire.util.UnitBitmapCache;
import org.fenrenex.android.option.AndroidOptionsEditor;
import org.fenrenex.android.option.AppSettings;
import org.fenrenex.android.play.PlayHost;
import org.fenrenex.android.support.Translator;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.android.view.ViewSupplier;
import org.fenrenex.game.definition.GameDefinition;
import org.fenrenex.game.handler.Factory;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.games.empire.EmpireGame;
import org.fenrenex.games.empire.util.GameLog;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.marked.MarkedLifecycle;

public class EmpireApplication extends GameApplication {

    /**
     * loadRobotNames returns this same array each time, so a change to one element is seen by
     * every later caller.
     */
    private static final String[] ROBOT_NAMES = { "-", "Gunther" };

    private GameLog gameLog;

    private UnitBitmapCache unitBitmapCache;

    private SoundEffects soundEffects;

    private Typeface typeface;

    private MessagePanel messagePanel;

    /**
     * This runs in the constructor, so the flags and the zero default delay are set before
     * onCreate or any activity reads the options store.
     */
    public EmpireApplication() {
        AppSettings settings = getOptionsStore();

        settings.setFlag("animationSpeed", true);
        settings.setFlag("gameDelay", false);

        settings.setFlag("soundVolume", true);
        settings.setFlag("musicVolume", true);

        settings.setDefaultGameDelay(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each log entry goes to the application logger, with source and verbosity folded into the
        // message text. For example, source ai, verbosity 2 and message done become "ai 2: done".
        this.gameLog = new GameLog(getFilesDir()) {

            @Override
            public void log(String src, LogLevel sev, int verbosity, String msg,
                Object... info) {
                EmpireApplication.this.getLogger().log(sev, src + ' ' + verbosity + ": " + msg, info);
            }

        };

        // Forces the current game delay to 0 at every start, alongside the default of 0 set in the
        // constructor.
        getOptionsStore().setGameDelay(0);
        this.unitBitmapCache = new UnitBitmapCache(this);
        // getTypeface loads the font lazily, so this call is the first one that reads it from
        // assets; buttons made afterwards use it as their default.
        G4AButton.setDefaultTypeface(getTypeface());
        // Gets this context and the options store; onPauseGame later stops all of its sounds
        // through this field.
        this.soundEffects = new SoundEffects(this, getOptionsStore());
    }

    public SoundEffects getSoundEffects() {
        return soundEffects;
    }

    public UnitBitmapCache getUnitBitmapCache() {
        return unitBitmapCache;
    }

    @Override
    public Typeface getTypeface() {
        // The font is loaded on the first call and cached in the field, and every later call
        // returns that cached object.
        if (typeface == null) {
            this.typeface = Typeface.createFromAsset(getAssets(), "fonts/bitwise.ttf");
        }
        return typeface;
    }

    /**
     * Null until setMessagePanel is called, because this class never creates a panel itself.
     */
    public MessagePanel getMessagePanel() {
        return messagePanel;
    }

    public void setMessagePanel(MessagePanel messagePanel) {
        this.messagePanel = messagePanel;
    }

    @Override
    public GameDefinition createGameFactory() {
        return new EmpireGame(getSoftwareVersion());
    }

    @Override
    public Factory<?> createMatchView(FenreNexActivity activity,
            MarkedLifecycle markedLifecycle) {
        return new EmpireGameFactory(activity, markedLifecycle);
    }

    @Override
    public ViewSupplier createActivityView(FenreNexActivity activity) {
        return new EmpireChartView(activity);
    }

    @Override
    public AndroidOptionsEditor.Translator getTranslator() {
        return Translator.create(AndroidOptionsEditor.Translator.class, this);
    }

    @Override
    public MoveContext getMoveSource() {
        return super.getMoveSource();
    }

    @Override
    public PlayHost createPlayHost(Context context,
            BaseDialogController dialogController, Move root) {
        return super.createPlayHost(context, dialogController, root);
    }

    @Override
    public String[] loadRobotNames() {
        return ROBOT_NAMES;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    protected boolean shouldShowAds() {
        return false;
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    /**
     * Returns a new list on each call, holding just the one product that createAdRemovalProduct
     * builds.
     */
    @Override
    public List<Product> createProducts() {
        List<Product> result = new ArrayList<>();

        result.add(createAdRemovalProduct());

        return result;
    }

    /**
     * The splash dialog is shown here and returned already visible. It is not cancelable, so only
     * the key listener below can end it.
     */
    @Override
    public GameDialog createGameView(FenreNexActivity activity) {
        GameDialog result = new EmpireSplashDialog(activity);
        result.setCancelable(false);

        result.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Only the release of the back key finishes the activity, so one press-and-release
                // closes it once. Returning false passes the event on, and the dialog ignores back
                // because it is not cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                    activity.finish();
                }
                return false;
            }
        });
        result.show();
        return result;
    }

    @Override
    public boolean hasMenu() {
        return true;
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    /**
     * Full screen depends on the version string: "0.9" gives true and "1.0" gives false.
     */
    @Override
    public boolean hasFullscreen() {
        return getVersionString().startsWith("0.");
    }

    @Override
    public boolean hasSound() {
        return true;
    }

    @Override
    public String getOptionsDescription(GameOptions options) {
        return buildOptionsDescription(options);
    }

    @Override
    public int getLayoutId() {
        return R.raw.precinct_16;
    }

    /**
     * Stops every playing effect when the game pauses; onResumeGame is empty, so nothing restarts
     * them.
     */
    @Override
    public void onPauseGame() {
        soundEffects.stopAll();
    }

    @Override
    public void onResumeGame() {
    }

    @Override
    public boolean isRated() {
        return true;
    }

    @Override
    public boolean isRatingsEnabled() {
        return false;
    }

    @Override
    public boolean canBuyTimeMachine() {
        return false;
    }

    @Override
    public boolean showHintButton() {
        return false;
    }

    @Override
    public boolean canBuyHint() {
        return false;
    }

    @Override
    public boolean isOfflineOnly() {
        return true;
    }

    @Override
    public String getLegacyId() {
        return "YOUR_LICENSE_PUBLIC_KEY";
    }

    @Override
    public boolean isAdsSupported() {
        return false;
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    public boolean isNetworkAllowed() {
        return false;
    }

    @Override
    public boolean isPurchaseEnabled() {
        return false;
    }

}
