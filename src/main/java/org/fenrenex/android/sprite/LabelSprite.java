/*
 * Draws a text label over an optional background drawable, with an optional subtext line and left
 * and right icons, and the background's padding insets the content. measure caches width and
 * height from the text, icons and padding. contains and draw both use those cached values, and
 * setText re-measures.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.fenrenex.android.image.Image;

public class LabelSprite extends AbstractSprite implements Cloneable {

	private String text;

	private String subtext;

	private Image leftIcon;

	private Image rightIcon;

	protected Paint paint;

	protected int width;

	protected int height;

	private int alpha;

	private final Rect padding = new Rect();

	private Drawable background;

	/**
	 * The label starts invisible, so it is inactive for touch hit tests until it is shown.
	 */
	public LabelSprite(Drawable background) {
		this.background = background;
		if (background != null) {
			background.getPadding(padding);
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(15f);

		setText("");

		this.alpha = 255;

		setVisible(false);
	}

	public Drawable getBackground() {
		return background;
	}

	/**
	 * Shares the background drawable and copies the cached size instead of measuring again.
	 */
	@Override
	public Object clone() {
		LabelSprite clone = new LabelSprite(background);
		clone.text = this.text;
		clone.width = this.width;
		clone.height = this.height;
		clone.alpha = this.alpha;
		clone.paint.set(this.paint);
		clone.copyFrom(this);
		return clone;
	}

	public void setText(String text) {
		this.text = text;
		measure();
	}

	/**
	 * Height is one font line, or two when subtext is set, raised to at least the icon height,
	 * plus vertical padding. For example, font spacing 18, a 24-pixel icon, no subtext and padding
	 * 4 and 4 give 24 + 8 = 32. Each icon adds its width plus a 2-pixel gap to the width.
	 */
	public void measure() {
		int iconHeight = Math.max(leftIcon == null ? 0 : leftIcon.getHeight(), rightIcon == null ? 0 : rightIcon.getHeight());
		height = (int) paint.getFontSpacing();
		int subWidth = 0;

		if (subtext != null) {
			height += Math.max(height, iconHeight);
			subWidth = (int) paint.measureText(subtext);
		}

		height = Math.max(height, iconHeight);
		height += padding.top + padding.bottom;

		int leftIconWidth = leftIcon == null ? 0 : leftIcon.getWidth() + 2;
		int rightIconWidth = rightIcon == null ? 0 : rightIcon.getWidth() + 2;
		int mainWidth = leftIconWidth + rightIconWidth;

		mainWidth += (int) paint.measureText(text);

		mainWidth += padding.left + padding.right;

		subWidth += padding.left + padding.right;
		width = Math.max(mainWidth, subWidth);
	}

	public boolean contains(int x, int y) {
		Point position = getPosition();
		int dx = x - position.x;
		int dy = y - position.y;
		return dx >= 0 && dy >= 0 && dx < width && dy < height;
	}

	public void draw(Canvas canvas)

	{
		Point position = getPosition();

		paint.setAlpha(alpha);

		if (background != null) {

			background.setBounds(position.x, position.y, position.x + width, position.y + height);
			background.setAlpha(alpha);
			background.draw(canvas);
		}

		int y, x = position.x + padding.left;
		int textWidth = width - padding.left - padding.right;

		int textHeight = (int) paint.getFontSpacing();
		int totalTextHeight = subtext == null ? textHeight : 2 * textHeight;
		int leftHeight = 0;

		if (leftIcon != null) {

			int leftX = position.x + padding.left;
			int leftY = position.y + padding.top - 2;

			leftHeight = leftIcon.getHeight();
			// An icon taller than the text line is raised by half the difference so that it
			// centers on the text.
			int iy = leftHeight > textHeight ? leftY - (leftHeight - textHeight) / 2 : leftY;
			int wf = leftIcon.getWidth();

			leftIcon.draw(canvas, leftX, iy, alpha);

			textWidth -= wf + 2;
			x += wf + 2;
		}

		if (rightIcon != null) {

			int wf = rightIcon.getWidth();
			int rightX = position.x + width - padding.right - wf;
			int rightY = position.y + padding.top - 2;

			textWidth -= wf + 2;

			rightIcon.draw(canvas, rightX, rightY, alpha);

			leftHeight = Math.max(leftHeight, rightIcon.getHeight());

		}

		// Text is centered between the icons only when there are both icons or none. With one
		// icon, it starts at the left content edge or just after the left icon.
		if ((leftIcon == null && rightIcon == null) || (leftIcon != null && rightIcon != null))
			x += (textWidth - paint.measureText(text)) / 2;

		// Centers the text block vertically. Ascent is negative, so subtracting it turns the
		// block's top edge into the baseline.
		int textY = position.y + (height - totalTextHeight) / 2 - (int) paint.ascent();

		float density = canvas.getDensity() / 160;

		// If there are icons, shift the text down a little.
		int tp = leftIcon == null && rightIcon == null ? 0 : (int) (4 * density);

		canvas.drawText(text, x, textY + tp, paint);

		if (subtext != null) {

			int subWidth = (int) paint.measureText(subtext);

			x = position.x + (width - subWidth) / 2;

			// The subtext baseline sits below the main baseline by the taller of the text line and
			// the icons.
			y = (int) (textY + Math.max(textHeight, leftHeight) + 2 * density);

			canvas.drawText(subtext, x, y, paint);
		}
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

}
