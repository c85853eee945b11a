/*
 * Draws a single line of outlined text: the glyphs become a path, which is stroked with the
 * outline paint and then filled, at a scale that ScaleAnimation can vary. Bounds are measured at
 * both the base size and the scaled size. Width, height and the hit area come from the base
 * bounds, so scaling never changes what a touch can hit.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.fenrenex.android.support.ResourceHelper;

public class TextSprite extends AbstractSprite {

	private String text;

	private final Rect textBounds;

	private final Rect scaledBounds;

	private final Paint fillPaint;

	private final Paint.Align align;

	private final Paint strokePaint;

	private float textSize;

	private float scale;

	private int fillColor;

	private int strokeColor;

	private int alpha;

	public TextSprite(int dpi, Paint.Align align) {

		this.align = align;

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		// The fill paint always measures from the left, and draw applies the chosen alignment by
		// hand.
		fillPaint.setTextAlign(Paint.Align.LEFT);
		fillPaint.setTypeface(Typeface.DEFAULT_BOLD);

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xFF000000);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(ResourceHelper.dpiScale(2f, dpi));

		fillColor = 0xFFFFFFFF;
		strokeColor = 0xFF000000;

		textBounds = new Rect();
		scaledBounds = new Rect();
		scale = 1.0f;
		text = "";
		alpha = 0xFF;
		updateBounds();
	}

	/**
	 * Recomputed on every change of text, size or scale. The text size starts at 0 until
	 * setTextSize is called.
	 */
	private void updateBounds() {

		fillPaint.setTextSize(textSize);

		fillPaint.getTextBounds(text, 0, text.length(), textBounds);

		if (scale == 1.0f) {

			scaledBounds.set(textBounds);
		} else {

			fillPaint.setTextSize(textSize * scale);

			fillPaint.getTextBounds(text, 0, text.length(), scaledBounds);
		}
	}

	public void setText(String text) {
		this.text = text;
		updateBounds();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		updateBounds();
	}

	public void setScale(float scale) {
		this.scale = scale;
		updateBounds();
	}

	public void setFillColor(int color) {
		this.fillColor = color;
	}

	public void draw(Canvas canvas)

	{
		if (scale != 0.0) {

			fillPaint.setTextSize(textSize * scale);

			Point position = getPosition();

			int textWidth = (int) fillPaint.measureText(text);

			// For example, text 80 wide at x 200 starts at 160 when centered and at 120 when
			// right-aligned.
			int x = align == Paint.Align.CENTER ? position.x - textWidth / 2 : align == Paint.Align.RIGHT ? position.x - textWidth : position.x;
			// Putting the baseline at position.y + (base height + scaled height) / 2 keeps scaled
			// text vertically centered on the unscaled box. With a base of 20 and a scaled height
			// of 40, the baseline is at +30 and the top is near -10.
			int y = position.y + (getHeight() + scaledBounds.height()) / 2;

			Path path = new Path();
			fillPaint.getTextPath(text, 0, text.length(), x, y, path);
			path.close();

			// Alpha replaces the top byte of both colors; for example, a white fill with alpha
			// 0x80 becomes 0x80FFFFFF.
			int fillColor2 = fillColor & 0xFFFFFF | alpha << 24;
			int strokeColor2 = strokeColor & 0xFFFFFF | alpha << 24;

			fillPaint.setColor(fillColor2);
			strokePaint.setColor(strokeColor2);

			// The stroke is drawn first so that the fill covers the inner half of the outline.
			canvas.drawPath(path, strokePaint);
			canvas.drawPath(path, fillPaint);
		}
	}

	public int getWidth() {
		return textBounds.width();
	}

	public int getHeight() {
		return textBounds.height();
	}

	public boolean contains(int px, int py) {
		Point p0 = getPosition();
		int dx = px - p0.x;
		int dy = py - p0.y;
		return dx >= 0 && dy >= 0 && dx < getWidth() && dy < getHeight();
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public String toString() {
		return "TextSprite[" + "text=" + text + ",pos=" + getPosition() + ",orig=" + getPreviousPosition() + "]";
	}

}
