package org.fenrenex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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
		// Robolectric's MediaPlayer has no media unless told how long each source plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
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
		start(null);
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		if (disclaimer != null && disclaimer.isShowing()) {
			disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertNotNull(showing(EmpireSplashDialog.class));
		return this;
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
}
