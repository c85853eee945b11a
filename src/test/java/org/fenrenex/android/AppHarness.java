package org.fenrenex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.fenrenex.android.games.empire.EmpireSplashDialog;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as its launcher does and walks it through its first screens, for the
 * Robolectric tests (which run with PAUSED looper mode, Robolectric's default).
 */
public class AppHarness {

	public ActivityController<GamePlayActivity> controller;

	public GamePlayActivity activity;

	/** Starts GamePlayActivity, with the given "URL" extra when not null. */
	public AppHarness start(String url) {
		// Robolectric's MediaPlayer has no media unless told how long each source plays. An hour:
		// its looping players double their pending messages at every loop, so none may end in a run.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if (url != null)
			intent.putExtra("URL", url);
		controller = Robolectric.buildActivity(GamePlayActivity.class, intent).setup();
		activity = controller.get();
		idle();
		return this;
	}

	/** Starts the app and accepts the disclaimer when it shows: the splash is up. */
	public AppHarness toSplash() {
		return toSplash(null);
	}

	/** From the splash: "New game", then accept the game settings; the board is up. */
	public AppHarness newGame() {
		click(showing(EmpireSplashDialog.class).findViewById(org.fenrenex.android.games.empire.R.id.newGame));
		click(showing(GameSettingsDialog.class).findViewById(R.id.g4a_acceptButton));
		assertTrue(activity.getStateMachine().isIn(PlayState.PLAYING));
		return this;
	}

	public static void click(View view) {
		assertNotNull(view);
		view.performClick();
		idle();
	}

	public static void idle() {
		for (int i = 0; i < 50; i++)
			shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper, drawing the screen between steps as a device does. */
	public void run(long millis) {
		for (long t = 0; t < millis; t += 100) {
			draw();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The newest dialog of the class that is showing, or null. */
	public static <T extends Dialog> T showing(Class<T> type) {
		T result = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (type.isInstance(dialog) && dialog.isShowing())
				result = type.cast(dialog);
		return result;
	}

	/** Lays out and draws the activity's window at 800x480, as the screen shows it. */
	public Bitmap draw() {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 800, 480);
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The screen with the dialog's window laid out at its own size and drawn centred over it. */
	public Bitmap draw(Dialog dialog) {
		Bitmap bitmap = draw();
		View root = dialog.getWindow().getDecorView();
		android.view.WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		// a MATCH_PARENT window (a full-screen dialog) fills the screen; a WRAP_CONTENT one takes what it needs
		root.measure(View.MeasureSpec.makeMeasureSpec(attributes.width > 0 ? attributes.width : 800,
				attributes.width != ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(attributes.height > 0 ? attributes.height : 480,
						attributes.height != ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
		int left = (800 - root.getMeasuredWidth()) / 2, top = (480 - root.getMeasuredHeight()) / 2;
		root.layout(left, top, left + root.getMeasuredWidth(), top + root.getMeasuredHeight());
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(left, top);
		root.draw(canvas);
		return bitmap;
	}

	/** A file in the build directory (where the resources of the test run lie), for pictures of screens. */
	public static java.io.File buildFile(String name) throws Exception {
		java.util.Properties config = new java.util.Properties();
		config.load(AppHarness.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
		return new java.io.File(new java.io.File(config.getProperty("android_resource_apk")).getParentFile(), name);
	}

	/** Like toSplash(), with the "URL" extra pointing the store client at the given address. */
	public AppHarness toSplash(String url) {
		start(url);
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		if (disclaimer != null && disclaimer.isShowing()) {
			disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertNotNull(showing(EmpireSplashDialog.class));
		return this;
	}

	/** Runs the main looper until the condition holds, while background work (store requests) goes on. */
	public static void waitUntil(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
		assertTrue(condition.getAsBoolean());
	}

	/** Closes the activity as the system does when the user leaves, then starts it again from the launcher. */
	public AppHarness restart() {
		controller.pause().stop().destroy();
		idle();
		return start(null);
	}

	/** The shown views of the class in the activity's window, in drawing order. */
	public <T extends View> List<T> views(Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view) && view.isShown())
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	/** Touches the view at its centre and lifts the finger, as a tap does. */
	public void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
