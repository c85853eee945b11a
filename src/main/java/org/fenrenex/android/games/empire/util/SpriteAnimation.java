/*
 * Draws one frame of a sprite-sheet animation per call, choosing the frame from the time elapsed
 * since a start time the caller supplies. The sheet is a grid of rows by columns played over
 * duration milliseconds, and draw returns true without drawing once that time has passed.
 */
package org.fenrenex.android.games.empire.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class SpriteAnimation {

	private final Bitmap sheet;
	private final int rows;
	private final int columns;
	private final int duration;
	private final int frameWidth;
	private final int frameHeight;

	private final Paint paint;
	private final Rect srcRect;
	private final Rect dstRect;

	public SpriteAnimation(Bitmap sheet, int rows, int columns, int duration, int alpha) {
		this.sheet = sheet;
		this.rows = rows;
		this.columns = columns;
		this.duration = duration;
		
		frameWidth = sheet.getWidth() / columns;
		frameHeight = sheet.getHeight() / rows;
				
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(alpha);
		
		srcRect = new Rect();
		dstRect = new Rect();
	}

	public boolean draw(Canvas canvas, long startTime, int left, int top, int right, int bottom) {
		int time = (int) (System.currentTimeMillis() - startTime);
		if (time >= duration)
			return true;
		// Frames start at the bottom-right cell and run leftward, then up a row. Example with 2
		// rows, 4 columns and duration 800: at 300 ms the frame is 3, which gives row 1, column 0;
		// at 400 ms frame 4 gives row 0, column 3.
		int frameNumber = time * (rows * columns) / duration;
		
		int row = rows - frameNumber / columns - 1;
		int column = columns - frameNumber % columns - 1;

		srcRect.left = column * frameWidth;
		srcRect.top = row * frameHeight;
		srcRect.right = srcRect.left + frameWidth;
		srcRect.bottom = srcRect.top + frameHeight;

		dstRect.left = left;
		dstRect.top = top;
		dstRect.right = right;
		dstRect.bottom = bottom;

		canvas.drawBitmap(sheet, srcRect, dstRect, paint);
		return false;
	}

	/**
	 * Capped at 100 but not floored, so a start time in the future gives a negative percent.
	 */
	public int getPercent(long startTime) {
		int percent = (int) (System.currentTimeMillis() - startTime) * 100 / duration;
		return Math.min(100, percent);
	}
}
