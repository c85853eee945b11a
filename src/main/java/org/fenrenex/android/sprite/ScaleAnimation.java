/*
 * Changes a text sprite's scale linearly between two values and starts its clock on the first
 * update. At or past the duration, it sets the end scale exactly.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

public class ScaleAnimation implements Animation {

	private final TextSprite text;

	private long startTime;

	private final float startScale;

	private final float endScale;

	private final int duration;

	public ScaleAnimation(TextSprite text, float startScale, float endScale, int duration) {
		this.text = text;
		this.startScale = startScale;
		this.endScale = endScale;
		this.duration = duration;
		this.startTime = 0;
	}

	public boolean isFinished(long currentTime) {
		return startTime != 0 && currentTime - startTime >= duration;
	}

	public void update(Canvas canvas, long currentTime) {
		if (startTime == 0)
			startTime = currentTime;

		int t = (int) (currentTime - startTime);

		float scale;

		if (t >= duration)
			scale = endScale;
		else
			scale = startScale + (endScale - startScale) * t / duration;

		text.setScale(scale);
	}

}
