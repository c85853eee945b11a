package org.fenrenex.android.test;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.AppConfig;
import org.fenrenex.android.BaseDialogController;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.report.ScreenshotData;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.support.MainEventQueue;
import org.fenrenex.android.view.DrawListenable;
import org.fenrenex.android.view.DrawListener;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.local.ClientController;
import org.fenrenex.game.controller.local.MoveStageTracker;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.handler.GameHandler;
import org.fenrenex.game.listener.EventDispatcher;
import org.fenrenex.game.listener.Lookup;
import org.fenrenex.game.session.GameSession;
import org.fenrenex.game.session.SessionSeatController;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.game.test.ScenarioController;
import org.fenrenex.game.test.ScenarioPlayer;
import org.fenrenex.game.test.ScenarioView;
import org.fenrenex.game.test.TestElement;
import org.fenrenex.util.ThreadDumper;
import org.fenrenex.util.predicate.Predicate;
import org.fenrenex.util.sync.handoff.BlockingSlot;

/**
 * A runnable that plays a scenario on its own thread and executes the
 * scenario's actions on the UI thread.
 * 
 * Activities report pausing and resuming by calling onPause and onResume from
 * the UI thread.
 */
public class ScenarioRunner implements Runnable {
    private Scenario scenario;

    private Thread scenarioThread;

    private boolean aborted;

    /** Set from UI thread to current dialog */
    private GameDialog dialog;

    /** Set to true if done with waitXXX statement */
    private boolean settled;

    /** Exception that may have occurred on the UI thread **/
    private Throwable uiError;

    /** Controller for the game */
    private ScenarioController gameDriver;

    /** Tester for the game */
    private ScenarioPlayer gameTester;

    /** If true captures dialogs automatically */
    private boolean autoDialogs;

    /** Number of auto dialog for computing test names */
    private int autoDialogCount;

    private final GameApplication application;

    /** Path where events go */
    private final String eventPath;

    /** Path where regressions go */
    private final String regressionPath;

    private final FenreNexActivity activity;

    /** Queue through which scenario actions are run on the UI thread */
    private final MainEventQueue taskQueue;

    /** Second queue that must be idle before the UI counts as idle */
    private final MainEventQueue controlQueue;

    /** Used to detect calls from UI thread */
    private final Thread uiThread;

    /** Event slot */
    private final BlockingSlot<TestElement> pending;

    /** If true, will finish activity when scenario completes. */
    private boolean finishOnEnd;

    /**
     * Constructor
     * 
     * @param activity
     *            Main activity that needs to control the game tester
     * @param controlQueue
     *            Queue that is checked when waiting for the UI to be idle
     * @param basePath
     *            Base path for event and regression paths, may be null
     * 
     * @param registerForShutdown
     *            Register uncaught exception for shutdown
     * 
     */
    public ScenarioRunner(FenreNexActivity activity,
            MainEventQueue controlQueue, String basePath,
            boolean registerForShutdown) {
        this.application = activity.getGameApplication();

        if (basePath == null) {
            eventPath = null;

            regressionPath = null;
        } else {
            eventPath = basePath + "/event";

            regressionPath = basePath + "/regression";
        }

        this.activity = activity;

        this.taskQueue = new MainEventQueue();
        this.controlQueue = controlQueue;

        // The task queue starts paused. onPause of any activity resumes it, and onResume of this
        // runner's own activity pauses it again.
        taskQueue.pause();

        // identify the UI thread
        uiThread = Thread.currentThread();

        pending = new BlockingSlot<TestElement>();

        if (registerForShutdown) {
            // Retrieve previous crash handler to pass on.
            final Thread.UncaughtExceptionHandler previousHandler = uiThread
                    .getUncaughtExceptionHandler();

            uiThread
                    .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        public void uncaughtException(Thread thread,
                                Throwable ex) {
                            System.err
                                    .println("**** uncaughtException: "
                                            + ex.getMessage());
                            ex.printStackTrace();

                            // abort() runs first so the scenario thread is interrupted and stops
                            // waiting on the UI thread. The crash is then passed on to the handler
                            // that was set before.
                            abort();
                            previousHandler.uncaughtException(thread, ex);
                        }
                    });
        }

        this.finishOnEnd = true;
    }

    public void setAutoDialogs(boolean autoDialogs) {
        this.autoDialogs = autoDialogs;
    }

    /**
     * If set to true, will finish the activity when the scenario ends. This is
     * the default.
     */
    public void setFinishOnEnd(boolean aBoolean) {
        this.finishOnEnd = aBoolean;
    }

    public GameDialog getDialog() {
        return dialog;
    }

    public GameApplication getApplication() {
        return application;
    }

    public FenreNexActivity getActivity() {
        return activity;
    }

    /** Abort the test */
    void abort() {
        // The interrupt wakes a scenario thread blocked in runOnUiThread. sleep() and waitUntil
        // swallow interrupts, so there the aborted flag is what stops the scenario, at its next
        // assertScenarioThread.
        aborted = true;
        if (scenarioThread != null) {
            scenarioThread.interrupt();
        }
    }

    /** Make sure method is called from UI thread */
    private void assertUiThread() {
        if (Thread.currentThread() != uiThread) {
            throw new IllegalStateException(
                    "Must be called from UI thread");
        }
    }

    /** Make sure method is called from scenario thread */
    private void assertScenarioThread() {
        if (Thread.currentThread() != scenarioThread) {
            throw new IllegalStateException(
                    "Must be called from scenario thread");
        }
        // Every scenario-thread operation checks this, so each step after an abort fails
        // immediately.
        if (aborted) {
            throw new RuntimeException("scenario aborted");
        }
    }

    /** Set up the game driver and the game tester */
    public void startGame() {
        GameSession runner = getGameModel();
        // Both controllers are bound to seat 0 of the current model.
        SessionSeatController dispatcher = new SessionSeatController(runner,
                runner.getCurrentModel(), 0);

        MoveStageTracker filter = new MoveStageTracker(dispatcher);
        ClientController clientController = new ClientController(
                runner.getCurrentModel(), 0, getGameRegistry(),
                filter, dispatcher);
        gameDriver = new ScenarioController(clientController);

        gameTester = new ScenarioPlayer(null, taskQueue,
                pending);
        gameTester.setController(gameDriver);
    }

    /** Release the game driver and the game tester */
    public void stopGame() {
        if (gameDriver != null) {
            gameDriver.dispose();
        }

        gameDriver = null;

        gameTester = null;
    }

    /** Start running the scenario with the given test */
    public void start(Scenario aScenario) {
        // A fixed seed of 0 makes every run see the same random sequence, so the screens of
        // repeated runs can be compared.
        GameSeed.setRandom(new Random(0));

        this.aborted = false;

        assertUiThread();

        aScenario.setRunner(this);
        this.scenario = aScenario;
        // scenarioThread must be assigned before start(). Otherwise the assertScenarioThread at
        // the top of run() would fail.
        scenarioThread = new Thread(this);
        scenarioThread.start();
    }

    /**
     * Is the scenario running?
     */
    public boolean isRunning() {
        return scenario != null;
    }

    /** Called when an activity is paused */
    public void onPause(FenreNexActivity hiddenActivity) {
        assertUiThread();

        if (isRunning()) {
            // disable focus on the hidden activity
            disableFocusRecursive(hiddenActivity.getContentView());
        }

        taskQueue.resume();
    }

    /** Called when an activity is resumed */
    public void onResume(FenreNexActivity restoredActivity) {
        assertUiThread();

        // only pause for our own activity
        if (restoredActivity == activity) {
            taskQueue.pause();
        }
    }

    /** Set current dialog. Called from UI thread */
    public void setDialog(GameDialog aDialog) {
        assertUiThread();

        dialog = aDialog;

        if (dialog != null) {
            if (isRunning()) {
                disableFocusRecursive(dialog.getContentView());
            }

            if (autoDialogs) {
                // One listener instance is shared by all views of the dialog. Only the first draw
                // of any of them triggers a capture.
                DrawListener drawListener = new DrawListener() {
                    private boolean fired = false;

                    public void onDraw(View view) {
                        // we only do that once per dialog
                        if (!fired) {
                            fired = true;
                            captureAutoDialog();
                        }
                    }
                };

                attachDrawListeners(dialog.getContentView(), drawListener);
            }
        }
    }

    /** Capture the current dialog automatically */
    void captureAutoDialog() {
        // Names are numbered in order of capture across dialogs, e.g. auto-dialog-0, then
        // auto-dialog-1.
        captureRegression("auto-dialog-" + autoDialogCount++);
    }

    /**
     * Recursively attach the given listener to all drawable views in the given
     * subtree
     */
    private void attachDrawListeners(View view, DrawListener drawListener) {
        if (view instanceof DrawListenable) {
            ((DrawListenable) view).setOnDrawListener(drawListener);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            int childCount = group.getChildCount();

            for (int i = 0; i < childCount; i++) {
                attachDrawListeners(group.getChildAt(i), drawListener);
            }
        }
    }

    public void run() {
        assertScenarioThread();

        AppConfig.debugFlag = true;

        recordStep("STARTED", "");

        try {
            scenario.run();

            pause();

            // checkpoint the final screen
            checkpoint("final");

            recordStep("FINISHED", "");

            if (activity != null && finishOnEnd) {
                // finish the activity
                runOnUiThread(new Runnable() {
                    public void run() {
                        FenreNexActivity currentActivity = getActivity();

                        if (currentActivity != null) {
                            currentActivity.finish();
                        }
                    }
                });
            }

            // These are cleared only on success. After an exception they keep their values, so
            // isRunning() still returns true.
            scenario = null;
            scenarioThread = null;
        } catch (Throwable t) {
            System.err
                    .println("CAUGHT EXCEPTION IN SCENARIO: " + t.getMessage());
            t.printStackTrace();

            StringWriter buffer = new StringWriter();
            t.printStackTrace(new PrintWriter(buffer));

            recordStep("ABORTED", buffer.toString());
        }
    }

    /** Wait at least one second and until the UI is idle */
    public void pause() {
        sleep(1000);
    }

    /** Is the UI idle at the moment? */
    public boolean isUiIdle() {
        GameSlot slot = application.getGameRunner().getSeatController(0);
        SpriteManager panel = null;
        if (slot != null) {
            GameHandler registry = slot.getController().getHandler();
            if (registry != null) {
                if ( registry instanceof BaseDialogController) {
                    panel = ((BaseDialogController)registry).createPanel();
                } 
            }
        }

        // The result also depends on the sprite panel of seat 0. When seat 0 has no slot, or its
        // handler is not a BaseDialogController, panel stays null and only the two queues are
        // checked.
        return taskQueue.isIdle() && controlQueue.isIdle()
                && (panel == null || !panel.hasScheduledActions());
    }

    /**
     * Sleep for the given number of milliseconds, repeated until the UI is
     * idle.
     */
    public void sleep(final int millis) {
        // Sleeping on the UI thread would block the empty blocks below, which need the UI thread
        // to run them.
        if (uiThread == Thread.currentThread()) {
            throw new RuntimeException("Cannot be called from ui thread!");
        }

        // Each empty block returns only after the UI thread has run it. So the UI thread has
        // reached this point in the task queue both before and after the sleep. Together with the
        // isUiIdle check, a call lasts at least millis, e.g. 1000 ms for pause().
        do {
            runOnUiThread(new Runnable() {
                public void run() {                    
                }
            });

            try {
                // An interrupt here is swallowed. An abort is then noticed by assertScenarioThread
                // inside the next runOnUiThread.
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // ignored
            }

            runOnUiThread(new Runnable() {
                public void run() {                    
                }
            });
        } while (!isUiIdle());
    }

    /** Run the given block on UI thread and wait for completion */
    public void runOnUiThread(final Runnable aRunnable) {
        if (Thread.currentThread() == uiThread) {
            aRunnable.run();
        } else {
            assertScenarioThread();

            // The lock is taken before the task is queued, and wait() releases it.
            // runSynchronously locks the same object on the UI thread, so its notify() cannot
            // happen before this thread is waiting. Without this the wakeup could be lost and the
            // scenario thread would block for good.
            synchronized (aRunnable) {
                taskQueue.execute(new Runnable() {
                    public void run() {
                        runSynchronously(aRunnable);
                    }
                });

                try {
                    // This thread wakes either on notify() after the block ran, or on an
                    // interrupt. The interrupt comes from runSynchronously when the block threw,
                    // or from abort(). After abort() uiError may be null.
                    aRunnable.wait();
                } catch (InterruptedException e) {
                    // we interrupt if the UI thread throws an exception
                    throw new RuntimeException("Scenario interrupted", uiError);
                }
            }
        }
    }

    /**
     * Record a step of the scenario. Must be called from the scenario thread.
     * 
     * @param description
     *            Description of the step
     * @param comment
     *            Additional text for the step
     */
    public boolean recordStep(String description, String comment) {
        if (Thread.currentThread() != scenarioThread) {
            throw new IllegalStateException(
                    "Must be called from scenario thread");
        }
        return true;
    }

    /** Regression output hook; currently writes nothing */
    private void writeRegression(String regressionName, byte[] data) {
        if (regressionPath == null) {
            return;
        }
    }

    /** Make sure test leaves screen in defined state */
    public void checkpoint(final String regressionName) {
        assertScenarioThread();

        // Selections are cleared, focus removed and the UI allowed to settle before the capture.
        // Otherwise transient highlight state would reach the screenshot.
        clearSelections();
        disableFocus();
        pause();

        // capture on the ui thread, where the views can be accessed
        runOnUiThread(new Runnable() {
            public void run() {
                captureRegression(regressionName);
            }
        });
    }

    /** Does the actual capture on the UI thread */
    void captureRegression(String regressionName) {
        // This check comes before assertUiThread, so without a base path the call returns from any
        // thread.
        if (regressionPath == null) {
            System.err
                    .println("ignoring regression check because no web-app registered");
            return;
        }
        assertUiThread();
        if (activity != null) {

            // dump the screen
            ScreenshotData data = activity.drawScreenshot(1);

            if (data != null) {
                writeRegression(regressionName + ".png", data.getBytes());
            }
        }
    }

    /**
     * Wait for a predicate to be true. The predicate is evaluated on the UI
     * thread, polling every 200 milliseconds.
     */
    public void waitUntil(final Predicate<ScenarioRunner> test) {
        assertScenarioThread();

        // There is no timeout: if the predicate never becomes true, this loops every 200 ms
        // indefinitely.
        do {
            runOnUiThread(new Runnable() {
                public void run() {
                    // settled is written on the UI thread. The scenario thread reads it only after
                    // the synchronized wait/notify handoff in runOnUiThread, which makes the write
                    // visible.
                    setSettled(test.test(ScenarioRunner.this));
                }
            });

            if (!settled) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // ignored
                }
            }
        } while (!settled);
    }

    /** Setter for settled, called from ui thread */
    void setSettled(boolean aBoolean) {
        settled = aBoolean;
    }

    /** Wait for an enabled view to appear */
    public void waitForViewEnabled(final int viewId) {
        waitUntil(new Predicate<ScenarioRunner>() {
            public boolean test(ScenarioRunner item) {
                View view = item.findView(viewId);

                if (view == null) {
                    return false;
                }

                // The view counts as ready only if it and every ancestor are enabled and neither
                // INVISIBLE nor GONE. The walk stops at the first parent that is not a View.
                while (view != null) {
                    if (!view.isEnabled()) {
                        return false;
                    }

                    int visibility = view.getVisibility();
                    if (visibility == View.INVISIBLE || visibility == View.GONE) {
                        return false;
                    }

                    // now get the parent and check that too .
                    ViewParent parent = view.getParent();

                    if (parent instanceof View) {
                        view = (View) parent;
                    } else {
                        break;
                    }
                }

                return true;
            }
        });
    }

    /** Wait until we see a dialog of the given kind */
    public void waitForDialog(final Class<? extends GameDialog> dialogClass) {
        waitUntil(new Predicate<ScenarioRunner>() {
            public boolean test(ScenarioRunner item) {
                GameDialog currentDialog = item.getDialog();
                if (currentDialog != null
                        && dialogClass.isAssignableFrom(currentDialog
                                .getClass())) {
                    // As a side effect, a matching dialog has its cursors hidden and its
                    // selections cleared before the scenario continues.
                    resetView(currentDialog.getContentView());
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /** Wait until we see a dialog with the given content id */
    public void waitForDialogWithId(
            final Class<? extends GameDialog> dialogClass, final int id) {
        waitUntil(new Predicate<ScenarioRunner>() {
            public boolean test(ScenarioRunner item) {
                GameDialog currentDialog = item.getDialog();
                if (currentDialog != null
                        && dialogClass.isAssignableFrom(currentDialog
                                .getClass())
                        && currentDialog.getContentId() == id) {
                    resetView(currentDialog.getContentView());
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /** Wait until we see a dialog backed by the given dispatcher */
    public void waitForDispatcher(final EventDispatcher dispatcher) {
        waitUntil(new Predicate<ScenarioRunner>() {
            public boolean test(ScenarioRunner item) {
                GameDialog currentDialog = item.getDialog();
                return currentDialog != null
                        && currentDialog instanceof Lookup
                        && ((Lookup) currentDialog).getDispatcher() == dispatcher;
            }
        });
    }

    /** Select the given option and dismiss the dialog */
    public void chooseDialogOption(final int id) {
        runOnUiThread(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                GameDialog gameDialog = getDialog();
                // This assumes a dialog is set and implements Lookup. Otherwise the cast or the
                // call throws on the UI thread, which interrupts the scenario.
                Lookup lookup = (Lookup) gameDialog;
                lookup.getDispatcher().fire(lookup.getAdapter(id));

                // The option's event is fired before the dialog is dismissed.
                gameDialog.dismiss();
            }
        });
    }

    /** Dismiss the dialog */
    public void cancelDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                cancelDialogNow();
            }
        });
    }

    /** Dismiss the dialog - must be run on UI thread */
    void cancelDialogNow() {
        getDialog().cancel();
    }

    /** Resets a view and all of its subviews */
    void resetView(View aView) {
        if (aView instanceof EditText) {
            ((EditText) aView).setCursorVisible(false);
        }

        if (aView.isSelected()) {
            aView.setSelected(false);
        }

        if (aView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) aView;

            int childCount = group.getChildCount();

            for (int i = 0; i < childCount; i++) {
                resetView(group.getChildAt(i));
            }
        }
    }

    /** Clear selections in dialog and current activity */
    public void clearSelections() {
        assertScenarioThread();

        runOnUiThread(new Runnable() {
            public void run() {
                clearSelectionsOnUi();
            }
        });
    }

    /** Clear selections on UI thread */
    void clearSelectionsOnUi() {
        if (dialog != null) {
            clearSelectionRecursive(dialog.getContentView());
        }
        if (activity != null) {
            clearSelectionRecursive(activity.getContentView());
        }
    }

    /** Recursively clear the selection of children */
    void clearSelectionRecursive(View aView) {
        if (aView == null) {
            return;
        }

        if (aView.isSelected()) {
            aView.setSelected(false);
        }

        if (aView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) aView;

            int childCount = group.getChildCount();

            for (int i = 0; i < childCount; i++) {
                clearSelectionRecursive(group.getChildAt(i));
            }
        }
    }
    
    /**
     * Disable focus so that no view appears to have focus.
     */
    public void disableFocus() {
        assertScenarioThread();

        runOnUiThread(new Runnable() {
            public void run() {
                disableFocusOnUi();
            }
        });
    }

    /**
     * Disable focus so that no view appears to have focus.
     */
    void disableFocusOnUi() {
        // The dialog is handled after the activity. Both are skipped when null.
        assertUiThread();

        if (activity != null) {
            disableFocusRecursive(activity.getContentView());
        }

        if (dialog != null) {
            disableFocusRecursive(dialog.getContentView());
        }
    }

    /**
     * Recursively clear the focus of the given subtree.
     */
    void disableFocusRecursive(View subTreeRoot) {
        assertUiThread();

        subTreeRoot.setFocusable(false);

        // hide progress bars, but leave seek bars visible
        if (subTreeRoot instanceof ProgressBar) {
            // AbsSeekBar extends ProgressBar, so seek bars must be excluded explicitly to stay
            // visible.
            if (!(subTreeRoot instanceof AbsSeekBar)) {
                ((ProgressBar) subTreeRoot).setVisibility(View.INVISIBLE);
            }
        }

        if (subTreeRoot instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) subTreeRoot;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                disableFocusRecursive(viewGroup.getChildAt(i));
            }
        }
    }

    /** Wait for no dialog */
    public void waitForNoDialog() {
        waitUntil(new Predicate<ScenarioRunner>() {
            public boolean test(ScenarioRunner item) {
                return item.getDialog() == null;
            }
        });
    }

    /** Wait for an activity of a the given class */
    public void waitForActivity(
            final Class<? extends FenreNexActivity> activityClass) {
        waitUntil(new Predicate<ScenarioRunner>() {
            public boolean test(ScenarioRunner item) {
                FenreNexActivity currentActivity = item.getActivity();
                // The class must match exactly; subclasses do not count. The dialog waits use
                // isAssignableFrom instead.
                return currentActivity != null
                        && currentActivity.getClass() == activityClass;
            }
        });
    }

    public void openOptionsMenu() {
        runOnUiThread(new Runnable() {
            public void run() {
                getActivity().openOptionsMenu();
            }
        });
    }

    public void performMenuAction(final int itemId) {
        runOnUiThread(new Runnable() {
            public void run() {
                getActivity().getOptionsMenu().performIdentifierAction(itemId,
                        0);
            }
        });
    }

    /** Retrieve the tester we use to control the game */
    public ScenarioView getTester() {
        return gameTester;
    }

    /** Does the runner have a tester? */
    public boolean hasTester() {
        return gameTester != null;
    }

    /** Wait for the tester to become available to play */
    public ScenarioView waitForTester() {
        pause();
        // now wait for the game tester to become available
        waitUntil(new Predicate<ScenarioRunner>() {
            public boolean test(ScenarioRunner item) {
                return item.hasTester();
            }
        });

        return gameTester;
    }

    /**
     * Return the next action from the tester, waiting for the tester if it is
     * not available yet.
     */
    public GameAction getAction() {
        assertScenarioThread();

        // If no tester exists yet, this first pauses and then polls until startGame has created
        // one.
        if (gameTester == null) {
            // now wait for the game tester to become available
            waitForTester();
        }

        return gameTester.nextAction();
    }

    /** Set the text of the given text view */
    public void setText(final int viewId, final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                ((TextView) findView(viewId)).setText(text);
            }
        });
    }

    /** Set the progress of the given seek bar */
    public void setProgress(final int viewId, final int progress) {
        runOnUiThread(new Runnable() {
            public void run() {
                ((SeekBar) findView(viewId)).setProgress(progress);
            }
        });
    }

    /**
     * Run the given block on the UI thread and notify the waiting scenario
     * thread. On failure the scenario thread is interrupted.
     */
    void runSynchronously(Runnable aRunnable) {
        assertUiThread();

        synchronized (aRunnable) {
            try {
                aRunnable.run();
            } catch (Throwable t) {
                // uiError is stored before the interrupt so that the scenario thread's
                // RuntimeException carries this failure as its cause.
                uiError = t;
                ThreadDumper.dumpThread(scenarioThread,
                        "Exception caught in action.run, scenario stack:");
                // On failure notify() is skipped. The interrupt is the only thing that wakes the
                // waiting scenario thread.
                scenarioThread.interrupt();
                // Rethrowing makes the failure fail on the UI thread as well. When the constructor
                // registered the crash handler, that handler also aborts the scenario.
                throw new RuntimeException(t);
            }

            // Called while the lock is still held. The waiting thread resumes only after this
            // block exits.
            aRunnable.notify();
        }
    }

    /** Click on the view with the given id */
    public void click(final int viewId) {
        runOnUiThread(new Runnable() {
            public void run() {
                clickNow(viewId);
            }
        });
    }

    /** Find a view in the current dialog, or in the activity if no dialog */
    View findView(int viewId) {
        assertUiThread();

        // While a dialog is set, only its views are searched. Views of the activity cannot be
        // found by id until the dialog is gone.
        return dialog == null ? activity.findViewById(viewId) : dialog
                .findViewById(viewId);
    }

    /** Click on the view with the given id - must be run on UI thread */
    void clickNow(int viewId) {
        View view = findView(viewId);

        if (view == null) {
            // Throwing on the UI thread, rather than skipping the click, reaches the scenario
            // thread through runSynchronously as an interrupted scenario.
            throw new RuntimeException("View not found: " + viewId);
        }

        if (!view.isEnabled()) {
            throw new RuntimeException("View not enabled: " + viewId);
        }

        view.performClick();
    }

    /** Get the game registry from the activity */
    public GameHandler getGameRegistry() {
        return activity.getScreen();
    }

    /** Get the game model from the activity */
    public GameSession getGameModel() {
        return application.getGameRunner();
    }

    /** Tap at the given point */
    public void tap(final View view, final Point point) {
        // Down and up are two separate trips to the UI thread, so other queued UI work can run
        // between them.
        touchDown(view, point);
        touchUp(view, point);
    }

    /** Perform a touch down at the given point */
    public void touchDown(final View view, final Point point) {
        runOnUiThread(new Runnable() {
            public void run() {
                dispatchTouchDown(view, point);
            }
        });
    }

    /** Perform a touch up at the given point */
    public void touchUp(final View view, final Point point) {
        runOnUiThread(new Runnable() {
            public void run() {
                dispatchTouchUp(view, point);
            }
        });
    }

    /** Perform a touch move at the given point */
    public void touchMove(final View view, final Point point) {
        runOnUiThread(new Runnable() {
            public void run() {
                dispatchTouchMove(view, point);
            }
        });
    }

    /** Dispatch a down event to the given view */
    void dispatchTouchDown(View aView, Point point) {
        long now = System.currentTimeMillis();
        // downTime and eventTime are both the current time, so each event of a gesture gets its
        // own downTime. The coordinates are passed unchanged, in the view's own coordinate space.
        final MotionEvent down = MotionEvent.obtain(now, now,
                MotionEvent.ACTION_DOWN, point.x, point.y, 0);

        // The event goes straight to the view's onTouchEvent. It bypasses dispatchTouchEvent,
        // touch listeners and the parent views.
        aView.onTouchEvent(down);
        // The event is recycled right after delivery, so the view must not keep a reference to it.
        down.recycle();
    }

    /** Dispatch a move event to the given view */
    void dispatchTouchMove(View aView, Point point) {
        long now = System.currentTimeMillis();
        final MotionEvent touch = MotionEvent.obtain(now, now,
                MotionEvent.ACTION_MOVE, point.x, point.y, 0);

        aView.onTouchEvent(touch);
        touch.recycle();
    }

    /** Dispatch an up event to the given view */
    void dispatchTouchUp(View aView, Point point) {
        long now = System.currentTimeMillis();
        final MotionEvent up = MotionEvent.obtain(now, now,
                MotionEvent.ACTION_UP, point.x, point.y, 0);

        aView.onTouchEvent(up);
        up.recycle();
    }
}
