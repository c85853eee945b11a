package org.fenrenex.android.image;

import android.graphics.Canvas;

/**
 * A picture of a fixed size that sprites draw at a position.
 */
public interface Image {

	int getWidth();

	int getHeight();

	/**
	 * Draws the image with its top left corner at x, y; alpha ranges from 0 (invisible) to 255.
	 */
	void draw(Canvas canvas, int x, int y, int alpha);

}
