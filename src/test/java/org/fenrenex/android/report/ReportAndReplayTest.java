/*
 * Tests bug reports and the replay, with native graphics so views draw real pixels. The first test
 * switches reports on from the side menu, opens ReportActivity through the report button, takes a
 * second report by a long press on a dialog, then builds ReportActivity from the captured intent
 * to fill in and send one. The second test opens ReplayActivity with no models recorded, then with
 * two, steps back with the seek bar and checks that the map draws more than black. find searches
 * the view tree depth first and returns the first match.
 */
package org.fenrenex.android.report;

import static org.fenrenex.android.AppHarness.click;
import static org.fenrenex.android.AppHarness.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.BaseDialogController;
import org.fenrenex.android.R;
import org.fenrenex.android.games.empire.map.MapView;
import org.fenrenex.android.option.InterfaceSettingsDialog;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.game.controller.GameSlot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportAndReplayTest {

	/**
	 * With reports switched on (a long press on info), the menu's report button and a long press on
	 * a dialog open ReportActivity with a screenshot; sending queues the report.
	 */
	@Test
	public void reportOpensReportActivityWithAScreenshot() {
		AppHarness app = new AppHarness().toSplash().newGame();
		click(app.activity.findViewById(R.id.g4a_menuToggle));
		// The long press on info asks to switch reports on; button 0 accepts.
		app.activity.findViewById(R.id.g4a_menuInfo).performLongClick();
		click(showing(GameAlertDialog.class).findViewById(R.id.g4a_dialogButton0));
		app.run(1500);
		click(app.activity.findViewById(R.id.g4a_menuToggle));
		click(app.activity.findViewById(R.id.g4a_menuReport));
		assertEquals("Generating Report...", ShadowToast.getTextOfLatestToast());
		// ReportActivity is started for a result with request code 1.
		ShadowActivity.IntentForResult report = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(ReportActivity.class.getName(), report.intent.getComponent().getClassName());
		assertEquals(1, report.requestCode);

		// a screenshot taken under a dialog has the dialog drawn in
		new InterfaceSettingsDialog(app.activity).show();
		// The dialog is drawn first so the screenshot taken from it holds its pixels.
		app.draw(showing(InterfaceSettingsDialog.class));
		showing(InterfaceSettingsDialog.class).getContentView().performLongClick();
		// Two reports: one from the menu's button and one from the dialog's long press.
		assertEquals(2, app.activity.getGameApplication().getReport().getReports().size());

		Activity sending = Robolectric.buildActivity(ReportActivity.class, report.intent).setup().get();
		ViewGroup layout = (ViewGroup) sending.findViewById(android.R.id.content);
		// The page is laid out as screenshot, then text field, then a row of buttons whose first
		// one sends.
		ViewGroup page = (ViewGroup) layout.getChildAt(0);
		assertNotNull(((ImageView) page.getChildAt(0)).getDrawable());
		((EditText) page.getChildAt(1)).setText("robot took my city");
		click(((ViewGroup) page.getChildAt(2)).getChildAt(0));
		assertEquals(Activity.RESULT_OK, shadowOf(sending).getResultCode());
		// Sending stores the report in the file report.data-0.
		assertTrue(sending.getFileStreamPath("report.data-0").exists());
	}

	/** ReplayActivity says when nothing is recorded, else shows the recorded models one by one. */
	@Test
	public void replayShowsTheRecordedModels() {
		AppHarness app = new AppHarness().toSplash().newGame();
		// With no models recorded, the replay shows a message and finishing follows its OK button.
		ReplayActivity empty = Robolectric.buildActivity(ReplayActivity.class).setup().get();
		GameAlertDialog none = showing(GameAlertDialog.class);
		assertEquals("There is nothing to replay yet.",
				((TextView) none.findViewById(R.id.g4a_alertDialogMessage)).getText().toString());
		click(none.findViewById(R.id.g4a_dialogButton0));
		assertTrue(empty.isFinishing());

		// models are recorded where ads are shown; Empire shows none, so the test records them
		ModelList models = app.activity.getGameApplication().getReport().getModelList();
		models.addModel(app.activity.getGameApplication().getGameModel());
		GameSlot seat = app.activity.getGameApplication().getGameRunner().getSeatController(0);
		// One robot move between the two records, so the two models differ.
		seat.getController().applyMove(app.activity.getGameApplication().getRobotMove());
		AppHarness.idle();
		models.addModel(app.activity.getGameApplication().getGameModel());

		ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class).setup().get();
		BaseDialogController last = replay.getScreen();
		assertNotNull(last);
		assertBoardShows(replay);
		SeekBar seekBar = find(replay.getWindow().getDecorView(), SeekBar.class);
		// The bar starts at 1, the last of the two models counting from 0.
		assertEquals(1, seekBar.getProgress());
		// Moving it to 0 puts in a new screen for the first model.
		replay.onProgressChanged(seekBar, 0, true);
		assertNotSame(last, replay.getScreen());
		AppHarness.idle();
		assertBoardShows(replay);
	}

	/** The replayed board is brought into view: its map shows more than black. */
	private static void assertBoardShows(Activity activity) {
		View map = find(activity.getWindow().getDecorView(), MapView.class);
		// The map is drawn into an ARGB bitmap of its own size; any pixel other than opaque black
		// passes.
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		assertTrue(java.util.Arrays.stream(pixels).anyMatch(pixel -> pixel != Color.BLACK));
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// The search visits the view itself before its children, so a matching root is returned as
		// is.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		// Null when no view of the type is in the tree.
		return null;
	}
}
