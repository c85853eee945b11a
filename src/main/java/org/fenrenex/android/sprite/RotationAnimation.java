/*
 * Turns a rotatable sprite's angle linearly from a start value to an end value, timing from the
 * first update call.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

/**
 * Animation that rotates a sprite from a start angle to an end angle.
 * 
 */
public class RotationAnimation implements Animation {

	private long startTime;

	private final float startRotation;

	private final float endRotation;

	private final int duration;

	private final RotatableSprite sprite;

	/**
	 * Create a rotation animation.
	 */
	public RotationAnimation(RotatableSprite sprite, float startRotation, float endRotation, int duration) {
		this.sprite = sprite;
		this.startRotation = startRotation;
		this.endRotation = endRotation;
		this.duration = duration;
		this.startTime = 0L;
	}

	public void update(Canvas canvas, long currentTime) {

		// A start time of zero means the animation has not started. The first frame stamps the
		// time, and isFinished stays false until then.
		if (startTime == 0) {

			startTime = currentTime;
		}

		int t = (int) (currentTime - startTime);

		float r;

		if (t >= duration) {

			r = endRotation;
		} else {

			// For example, 0 to 90 over 300 ms at t = 100 gives 30.
			r = startRotation + (endRotation - startRotation) * t / duration;
		}

		sprite.setRotation(r);

	}

	public boolean isFinished(long currentTime) {

		return startTime != 0 && currentTime - startTime >= duration;

	}

}
