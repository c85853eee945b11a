package org.fenrenex.android.games.empire.unit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.games.empire.util.UnitBitmapCache;
import org.fenrenex.games.empire.unit.UnitType;

/**
 * Helper that does the actual drawing of units on a {@link Canvas}.
 * 
 */
public class UnitRenderer {

	/**
	 * Computed lazily and recomputed only when the text size changes.
	 */
	private Paint.FontMetricsInt fontMetrics;

	private final UnitBitmapCache imageSource;

	/**
	 * These rectangles are reused by every draw call to avoid allocating per frame, so draws on
	 * one renderer must not interleave.
	 */
	private final Rect srcRect;

	private final Rect dstRect;

	private final Paint bitmapPaint;

	private final Bitmap rank1Bitmap;

	private final Bitmap rank2Bitmap;

	private final Paint barFillPaint;

	private final Paint barBorderPaint;

	private final Paint textPaint;

	/**
	 * Constructor.
	 * 
	 * @param resources
	 *            The resources to get bitmaps from
	 * @param imageSource
	 *            cache that knows how to turn unit types into bitmaps
	 */
	public UnitRenderer(final Resources resources,
			final UnitBitmapCache imageSource) {
		this.imageSource = imageSource;

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		barFillPaint = new Paint();
		barFillPaint.setAntiAlias(true);
		barFillPaint.setColor(Color.GREEN);
		barFillPaint.setStyle(Style.FILL);
		barBorderPaint = new Paint();
		barBorderPaint.setAntiAlias(true);
		barBorderPaint.setColor(Color.BLACK);
		barBorderPaint.setStyle(Style.STROKE);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Align.LEFT);

		srcRect = new Rect();
		dstRect = new Rect();

		rank1Bitmap = BitmapFactory.decodeResource(resources, R.drawable.rank1);
		rank2Bitmap = BitmapFactory.decodeResource(resources, R.drawable.rank2);
	}

	/**
	 * Alpha runs from 0 to 255. The shared paint's alpha is restored afterwards so later city and
	 * rank draws are not faded.
	 */
	public void drawUnitImage(final Canvas canvas, final UnitType unitType, final int rotation, final int dx, final int dy, final int w,
			final int h, final int sizeLevel, final int alpha) {
		// The destination width is passed to the cache as the size to render at.
		final Bitmap bitmap = imageSource.getUnitBitmap(w, unitType, rotation,
				sizeLevel);
		final int oldAlpha = bitmapPaint.getAlpha();
		bitmapPaint.setAlpha(alpha);
		drawBitmapScaled(canvas, bitmap, dx, dy, w, h, bitmapPaint);
		bitmapPaint.setAlpha(oldAlpha);
	}
	
	public void drawCityImage(final Canvas canvas, final int sizeLevel, final int dx, final int dy, final int w, final int h) {
		final Bitmap bitmap = imageSource.getNamedBitmap(w, "city", sizeLevel, 0);
		drawBitmapScaled(canvas, bitmap, dx, dy, w, h, bitmapPaint);
	}

	/**
	 * Stretches the whole bitmap into the rectangle without keeping its aspect ratio.
	 */
	private void drawBitmapScaled(final Canvas canvas, final Bitmap bitmap, final int dx, final int dy, final int w, final int h, final Paint paint) {
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = bitmap.getWidth();
		srcRect.bottom = bitmap.getHeight();
		dstRect.left = dx;
		dstRect.top = dy;
		dstRect.right = dx + w;
		dstRect.bottom = dy + h;

		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
	}

	/**
	 * Draws a health bar for a unit. The bar is placed in the destination
	 * rectangle, in the bottom fifth of the rectangle. The left and right edge
	 * have a width of 1/10 of the destination rectangle.
	 * 
	 * @param hitpoints
	 *            current hitpoints
	 * @param hitpointsMax
	 *            maximum hitpoints
	 * @param dx
	 *            left edge of the destination rectangle of the unit
	 * @param dy
	 *            top edge of the destination rectangle of the unit
	 * @param w
	 *            width of the destination rectangle of the unit
	 * @param h
	 *            height of the destination rectangle of the unit
	 */
	public void drawBar(final Canvas canvas, final int hitpoints, final int hitpointsMax,
			final int dx, final int dy, final int w, final int h) {
		// For a 48x36 image: margin 4, bar 40x3 at dy+30. With 3 of 4 hitpoints the fill is 30
		// wide. hitpointsMax must be positive.
		final int barMargin = w / 10;
		final int barW = w - barMargin * 2;
		final int barH = h / 10;
		final int barX = dx + barMargin;
		final int barY = dy + h - barH * 2;
		// Multiplying before dividing keeps integer precision in the fill width.
		canvas.drawRect(barX, barY, barX + barW * hitpoints / hitpointsMax,
				barY + barH, barFillPaint);
		// The border is drawn after the fill so it stays on top of it.
		canvas.drawRect(barX, barY, barX + barW, barY + barH, barBorderPaint);
	}

	/**
	 * Draws a rank symbol (level 1 or level 2)
	 * 
	 * @param level
	 *            The level to draw
	 * @param dx
	 *            left edge of the destination rectangle of the unit
	 * @param dy
	 *            top edge of the destination rectangle of the unit
	 * @param w
	 *            width of the destination rectangle of the unit
	 * @param h
	 *            height of the destination rectangle of the unit
	 */
	public void drawRankIcon(final Canvas canvas, final int level, final int dx, final int dy, final int w,
			final int h) {
		Bitmap bitmap;
		// Levels other than 1 and 2 draw nothing.
		switch (level) {
		case 1:
			bitmap = rank1Bitmap;
			break;
		case 2:
			bitmap = rank2Bitmap;
			break;
		default:
			return;
		}
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = bitmap.getWidth();
		srcRect.bottom = bitmap.getHeight();
		dstRect.left = dx;
		dstRect.top = dy;
		// A square of w/4 on both sides in the top-left corner, for example 12x12 when w is 48.
		dstRect.right = dx + w / 4;
		dstRect.bottom = dy + w / 4;

		canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
	}

	/**
	 * Draws the number of an item in the upper left corner
	 * 
	 * @param count
	 *            The number of items
	 * @param dx
	 *            left edge of the destination rectangle of the unit
	 * @param dy
	 *            top edge of the destination rectangle of the unit
	 * @param w
	 *            width of the destination rectangle of the unit
	 * @param h
	 *            height of the destination rectangle of the unit
	 */
	public void drawCount(final Canvas canvas, final int count, final int dx, final int dy, final int w,
			final int h) {

		// This is integer division before the float conversion, so a height of 35 gives 11.0.
		final float textSize = h / 3;
		if (fontMetrics == null || textPaint.getTextSize() != textSize) {
			textPaint.setTextSize(h / 3);
			fontMetrics = textPaint.getFontMetricsInt();
		}
		// Ascent is negative, so this puts the top of the text at dy.
		int py = dy - fontMetrics.ascent;
		canvas.drawText(String.valueOf(count), dx, py, textPaint);
	}
}
