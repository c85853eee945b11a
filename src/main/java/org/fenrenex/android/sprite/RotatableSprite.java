/*
 * Draws an image at the sprite position, rotated by a number of degrees around the image center.
 * Hit tests use the unrotated image rectangle.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.image.Image;

public class RotatableSprite extends AbstractSprite {

	private Image image;

	private float rotation;

	private int alpha = 255;

	public RotatableSprite(Image image) {
		this.image = image;
	}

	public void draw(Canvas canvas)

	{
		Point position = getPosition();

		// Saving and restoring the matrix keeps this rotation and translation from affecting later
		// drawing on the same canvas.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		if (rotation != 0) {

			// The pivot is given in canvas coordinates because the rotation is applied before the
			// translation to the sprite position.
			canvas.rotate(rotation, position.x + getImageWidth() / 2, position.y + getImageHeight() / 2);

			canvas.translate(position.x, position.y);

			image.draw(canvas, 0, 0, alpha);

		} else {

			canvas.translate(position.x, position.y);

			image.draw(canvas, 0, 0, alpha);
		}

		canvas.restore();

	}

	public void moveTo(int x, int y) {
		super.moveTo(x, y);
	}

	public int getImageHeight() {
		return image.getHeight();
	}

	public int getImageWidth() {
		return image.getWidth();
	}

	public boolean contains(int x, int y) {

		Point position = getPosition();

		return x >= position.x && y >= position.y && x < position.x + image.getWidth() && y < position.y + image.getHeight();
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getRotation() {
		return rotation;
	}

}
