/*
 * Moves a sprite in a straight line from a start point to an end point over a duration in
 * milliseconds. The clock starts on the first update call.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Animation that moves a sprite from a start point to an end point.
 * 
 */
public class MoveAnimation implements Animation {

	private long startTime;

	private final Point startPoint;

	private final Point endPoint;

	private final int duration;

	private final Sprite sprite;

	private boolean updatePrevious;

	/**
	 * Create a move animation.
	 */
	public MoveAnimation(Sprite sprite, Point startPoint, Point endPoint, int duration) {
		this.sprite = sprite;
		this.startPoint = new Point(startPoint);
		this.endPoint = new Point(endPoint);
		this.duration = duration;
		this.startTime = 0L;
	}

	public void update(Canvas canvas, long currentTime) {

		if (startTime == 0) {

			startTime = currentTime;
		}

		// Multiplying before dividing keeps integer precision. From (0,0) to (100,50) over 500 ms,
		// t = 250 gives (50,25); once t reaches the duration, the end point is used exactly.
		int t = (int) (currentTime - startTime);

		int x, y;

		if (t >= duration) {

			x = endPoint.x;
			y = endPoint.y;
		} else {

			x = startPoint.x + (endPoint.x - startPoint.x) * t / duration;
			y = startPoint.y + (endPoint.y - startPoint.y) * t / duration;
		}

		if (updatePrevious)
			sprite.moveTo(x, y);
		else
			sprite.setPosition(x, y);

	}

	public boolean isFinished(long currentTime) {

		// Returns false until the first update has set the start time.
		return startTime != 0 && currentTime - startTime >= duration;

	}

}
