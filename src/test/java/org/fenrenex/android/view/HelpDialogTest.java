/*
 * Opens the help dialog from the game menu and checks its title, the page handed to its WebView
 * and the version alert shown on a long click of the title, saving a picture of the dialog on the
 * way. A second test checks that tips are requested from the server named at start and, with no
 * answer, come from the assets. Native graphics mode lets the bitmaps drawn here hold real pixels
 * for the saved PNG.
 */
package org.fenrenex.android.view;

import static org.fenrenex.android.AppHarness.click;
import static org.fenrenex.android.AppHarness.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.fenrenex.android.AppHarness;
import org.fenrenex.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpDialogTest {

	/**
	 * Returns the data of the WebView's last loadDataWithBaseURL call, as recorded by Robolectric.
	 */
	private static String page(HelpDialog dialog) {
		return shadowOf((WebView) dialog.findViewById(R.id.g4a_helpContent)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Robolectric's WebView neither measures nor draws, so the picture shows the page the dialog
	 * gave its WebView in a TextView laid over the room the WebView has in the dialog.
	 */
	private static void savePicture(AppHarness app, HelpDialog dialog) throws Exception {
		Bitmap bitmap = app.draw(dialog);
		View web = dialog.findViewById(R.id.g4a_helpContent);
		View page = (View) web.getParent();
		int[] at = new int[2];
		page.getLocationInWindow(at);
		int width = page.getWidth() - page.getPaddingLeft() - page.getPaddingRight();
		int top = ((View) dialog.findViewById(R.id.g4a_helpTitle).getParent()).getBottom();
		// The text area spans the page's inner width and runs from the bottom of the title's row
		// to the bottom padding. For a 600-pixel page with 16 pixels of bottom padding and a title
		// row ending at 80, it is 504 pixels high.
		int height = page.getHeight() - page.getPaddingBottom() - top;
		TextView text = new TextView(app.activity);
		text.setTextColor(Color.WHITE);
		// The style block is cut out, from the first <style> to the last </style> across lines, so
		// its CSS is not drawn as text.
		text.setText(Html.fromHtml(page(dialog).replaceAll("(?s)<style>.*</style>", ""), Html.FROM_HTML_MODE_LEGACY));
		text.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		// The TextView is attached to no window, so it gets its size only from these two calls.
		text.layout(0, 0, width, height);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(at[0] + page.getPaddingLeft(), at[1] + top);
		text.draw(canvas);
		try (FileOutputStream out = new FileOutputStream(AppHarness.buildFile("help.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The menu's info button shows the help page of the assets, its tags translated. */
	@Test
	public void infoShowsTheTranslatedHelpPageAndTheVersionInfo() throws Exception {
		AppHarness app = new AppHarness().toSplash().newGame();
		click(app.activity.findViewById(R.id.g4a_menuToggle));
		click(app.activity.findViewById(R.id.g4a_menuInfo));
		HelpDialog help = showing(HelpDialog.class);
		assertEquals("Empire 1.0.0: help",
				((TextView) help.findViewById(R.id.g4a_helpTitle)).getText().toString());
		assertTrue(page(help).contains("<h2>Goal</h2>\n<p>Capture every city of your enemy.</p>"));
		assertFalse(page(help).contains("g4a:trans"));
		savePicture(app, help);

		help.findViewById(R.id.g4a_helpTitle).performLongClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(info).getMessage().toString().contains("1.0.0"));
		info.dismiss();
		click(help.findViewById(R.id.g4a_closeButton));
		assertFalse(help.isShowing());
	}

	/** Tips come from the store server the "URL" extra names; without an answer, from the assets. */
	@Test
	public void tipsComeFromTheServerAndFallBackToTheAssets() {
		AppHarness app = new AppHarness().start("http://127.0.0.1:9/games");
		HelpDialog tip = HelpDialog.showTip(app.activity);
		WebView web = tip.findViewById(R.id.g4a_helpContent);
		// The tip URL keeps the start URL's host and port but replaces its path, and it names the
		// game in its query.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:9/fenrenex-doc/tip?game=empire&"));

		click(tip.findViewById(R.id.g4a_nextTipButton));
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals(View.VISIBLE, tip.findViewById(R.id.g4a_helpContentProgress).getVisibility());

		// Ten seconds of main-looper time pass with no server answer, after which the page holds
		// the help text from the assets.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(page(tip).contains("Capture every city of your enemy."));
	}
}
