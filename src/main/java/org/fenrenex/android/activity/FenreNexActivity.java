/*
 * Base activity that remembers the content view it is given, the current screen controller, the
 * options menu and a stack of open game dialogs. It can turn the content view, with the test
 * runner's current dialog drawn over it, into PNG screenshot data. The setContentView overrides
 * record the view so that both screenshot methods can read it. setScreen stores a controller and
 * hands that controller's view to setGameView, which each subclass supplies. pushDialog and
 * dismissDialog maintain the stack that getTopDialog and hideDialogs read, while report and replay
 * actions go through the GameApplication and start ReportActivity or ReplayActivity.
 */
package org.fenrenex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Stack;

import org.fenrenex.android.BaseDialogController;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.analytics.Analytics;
import org.fenrenex.android.report.ReplayActivity;
import org.fenrenex.android.report.ReportActivity;
import org.fenrenex.android.report.ScreenshotData;
import org.fenrenex.android.test.ScenarioRunner;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.android.view.ViewSupplier;
import org.fenrenex.logging.LogLevel;

public abstract class FenreNexActivity extends Activity {
	private View contentView;

	/**
	 * Open dialogs in the order they were pushed, with the most recent on top; dismissDialog
	 * removes the first matching entry wherever it sits, not only the top one.
	 */
	private final Stack<GameDialog> dialogStack = new Stack<GameDialog>();

	private BaseDialogController screen;

	private Menu optionsMenu;

	/**
	 * The controller must also implement ViewSupplier, or the cast throws ClassCastException; the
	 * field is set before setGameView runs, so getScreen already returns the new controller while
	 * the view is being installed.
	 */
	public void setScreen(BaseDialogController screen) {
		this.screen = screen;
		this.setGameView(((ViewSupplier) screen).getView());
	}

	protected abstract void setGameView(View view);

	/**
	 * Assumes the application object declared for this app is a GameApplication; any other type
	 * fails the cast.
	 */
	public GameApplication getGameApplication() {
		return (GameApplication) getApplication();
	}

	public BaseDialogController getScreen() {
		return screen;
	}

	@Override
	protected void onResume() {
		super.onResume();
		final ScenarioRunner testRunner = getGameApplication().getTestRunner();
		if (testRunner != null)
			testRunner.onPause(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		final ScenarioRunner testRunner = getGameApplication().getTestRunner();
		if (testRunner != null)
			testRunner.onResume(this);
	}

	public ScreenshotData getDrawingCacheScreenshot(int compressionFactor) {
	    // The drawing cache is read only on the UI thread; a call from any other thread returns
	    // null and takes no screenshot.
	    if (Looper.myLooper() != Looper.getMainLooper()) {
	        return null;
	    }
	    ScreenshotData result;
		// The capacity is only a starting size, and the stream grows as the PNG is written.
		final ByteArrayOutputStream bos = new ByteArrayOutputStream(20500);
		System.err.println("*** START SCREENSHOT");
		contentView.setDrawingCacheEnabled(true);
		Bitmap drawingCache = contentView.getDrawingCache();
		if (drawingCache == null) {
		    System.err.println("no screen drawing cache so no screenshot");
		    result = null;
		}
		else {
	           // The cache is copied as a mutable ARGB_8888 bitmap before the cache is disabled,
	           // because disabling the drawing cache destroys the cached bitmap.
	           Bitmap bitmap = drawingCache.copy(Bitmap.Config.ARGB_8888, true);
	           contentView.setDrawingCacheEnabled(false);
	           System.err.println("*** END SCREENSHOT");

		    GameDialog dialog = getGameApplication().getTestRunner().getDialog();
		    if (dialog != null) {
		        final View dialogView = dialog.getContentView();
                dialogView.setDrawingCacheEnabled(true);
                drawingCache = dialogView.getDrawingCache();
                // At this point the content cache is already disabled and copied, so the early
                // return drops that copy without recycling it.
                if (drawingCache == null) {
                    System.err.println("no dialog drawing cache so no screenshot");
                    return null;
                }
                final Bitmap dialogBitmap = drawingCache.copy(Bitmap.Config.ARGB_8888, false);
                dialogView.setDrawingCacheEnabled(false);
		        
		        final int width = bitmap.getWidth();
		        final int height = bitmap.getHeight();
		        final int dialogWidth = dialogBitmap.getWidth();
		        final int dialogHeight = dialogBitmap.getHeight();
		        // Canvas needs a mutable bitmap to draw into, so any immutable bitmap is copied to
		        // a mutable one first.
		        if (!bitmap.isMutable()) {
		            bitmap = bitmap.copy(bitmap.getConfig(), true);
		        }
		        final Canvas drawingCanvas = new Canvas(bitmap);
		        // The dialog is centred and then shifted by its window offset, for example a
		        // 480x800 content with a 300x200 dialog gives a base of (90,300), and p.x=10,
		        // p.y=-20 places it at (100,280).
		        final int xBase = (width - dialogWidth) / 2;
                final int yBase = (height - dialogHeight) / 2;
		        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		        drawingCanvas.drawBitmap(dialogBitmap, xBase + p.x, yBase + p.y, new Paint());
		    }
		    // The factor divides both sides with integer division, so 2 turns 480x800 into
		    // 240x400, and a factor of 0 throws ArithmeticException.
		    if (compressionFactor != 1) {
		        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / compressionFactor, bitmap.getHeight() / compressionFactor, true);
		        bitmap.recycle();
		        bitmap = scaledBitmap;
		    }
		    bos.reset();
		    System.err.println("starting screenshot compression at: " + System.currentTimeMillis());
		    // PNG is lossless, so Android ignores the quality value of 80 here.
		    bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
		    // The pixel memory is freed right away, since only the compressed bytes are kept in
		    // the ScreenshotData.
		    bitmap.recycle();
		    result = new ScreenshotData(bos.toByteArray());
		    System.err.println("compression done at: " + System.currentTimeMillis());
		}
		return result;
	}

	/**
	 * Renders the views with draw(Canvas) into a fresh bitmap instead of reading drawing caches,
	 * so it works off the cache and returns null only while the content view has no laid-out size.
	 */
	public ScreenshotData drawScreenshot(int compressionFactor) {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream(20500);
		final int width = contentView.getWidth();
		final int height = contentView.getHeight();
		ScreenshotData result;
		if (width > 0 && height > 0) {
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			System.err.println("*** START SCREENSHOT " + width + "x" + height);

			contentView.draw(canvas);

			GameDialog dialog = getGameApplication().getTestRunner().getDialog();
			if (dialog != null) {
			    System.err.println("  adding dialog!");
                // The placement comes from the size of the window's decor view, but the dialog's
                // content view is what gets drawn.
                View dialogView = dialog.getWindow().getDecorView();
                int dialogWidth = dialogView.getWidth();
                int dialogHeight = dialogView.getHeight();
                int xBase = (width - dialogWidth) / 2;
                int yBase = (height - dialogHeight) / 2;
                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                int xDialog = xBase + p.x;
                int yDialog = yBase + p.y;
                System.err.println("dialog: " + dialogWidth + "x" + dialogHeight
                        + ", offset: " + p.x + "," + p.y + 
                        ", pos: " + dialogView.getLeft() + "," + dialogView.getTop());
                View innerView = dialog.getContentView();
                // The translation moves the origin so that the dialog content lands at its window
                // position; the canvas is not used again, so the translation is never undone.
                canvas.translate(xDialog, yDialog);
                innerView.draw(canvas);
			}
			System.err.println("*** END SCREENSHOT");

			int comp = compressionFactor;
			if (comp != 1) {
				final Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
						bitmap.getWidth() / comp, bitmap.getHeight() / comp,
						true);
				bitmap.recycle();
				bitmap = newBitmap;
			}
			bos.reset();
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bitmap.recycle();
			result = new ScreenshotData(bos.toByteArray());

		}
		else {
		    System.err.println("no width or height yet, cannot make screenshot");
		    result = null;
		}
		return result;
	}

     @Override
     public void setContentView(View view) {
         // The view is kept so that the screenshot methods and getContentView can reach it.
         this.contentView = view;
         super.setContentView(view);
     }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated with no parent and then routed through the View overload, so the
        // inflated view is recorded like any other content view.
        View view = inflater.inflate(layoutResID, null);
        setContentView(view);
    }

    public View getContentView() {
        return contentView;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Stays null until the platform first asks for the options menu.
	    this.optionsMenu = menu;
	    return super.onCreateOptionsMenu(menu);
	}

	public Menu getOptionsMenu() {
	    return optionsMenu;
	}
	
	public GameDialog getTopDialog() {
		// Returns null for an empty stack instead of letting peek throw EmptyStackException.
		return dialogStack.isEmpty() ? null : dialogStack.peek();
	}

	/**
	 * Keeps track of open dialogs.
	 */
	public void pushDialog(GameDialog dialog) {
		String dialogName = dialog.getDialogName();
		// Only names of three or more characters are sent to analytics, and getDialogName must not
		// return null.
		if (dialogName.length() >= 3) {
			Analytics.trackScreen(dialogName);
		}
		dialogStack.push(dialog);
	}

	public void dismissDialog(GameDialog dialog) {
		// Dismissing out of order only logs a warning; the dialog is removed from the stack either
		// way.
		if (dialog != getTopDialog()) {
			System.err.println("Warning, dismissed dialog: " + dialog
					+ " != top dialog: " + getTopDialog());
		}
		dialogStack.remove(dialog);
	}

	public void clearDialogs() {
		dialogStack.clear();
	}

	public boolean isReportEnabled() {
		return getGameApplication().showTimeMachineButton();
	}

	public boolean isRecordingEnabled() {
		return getGameApplication().showHintButton();
	}

	public void log(LogLevel warn, String string) {
		getGameApplication().getLogger().log(warn, string);
	}

	public void showReplayDialog() {
		if (getGameApplication().getReport().getModelList().size() == 0) {
			// nothing recorded to replay yet
			GameAlertDialog dialog = new GameAlertDialog(this, 1);
			dialog.setTitle(R.string.g4a_replayDialogNoStateTitle);
			dialog.setMessageId(R.string.g4a_replayDialogNoStateMessage);
			dialog.setButtonTextId(0, R.string.g4a_closeButton);
			dialog.show();
		} else {
			Intent replayIntent = new Intent(FenreNexActivity.this,
					ReplayActivity.class);
			startActivity(replayIntent);
		}
	}

	/**
	 * Walks the stack from bottom to top and refreshes each dialog that is currently showing.
	 */
	public void hideDialogs() {
		for (Iterator<GameDialog> iterator = dialogStack.iterator(); iterator
				.hasNext();) {
			GameDialog dialog = iterator.next();
			if (dialog.isShowing())
				dialog.refresh();
		}
	}

	public void onReportDone() {
		// hook for subclasses
	}

	public void generateReport() {
		Toast.makeText(this, "Generating Report...", Toast.LENGTH_LONG).show();
		// The report entry is added before ReportActivity starts, so that screen can see it;
		// request code 1 tags the result.
		getGameApplication().getReport().addReport();
		Intent reportIntent = new Intent(FenreNexActivity.this,
				ReportActivity.class);
		startActivityForResult(reportIntent, 1);
	}
}
