package org.fenrenex.android.sprite;

import android.graphics.Canvas;

/**
 * A timed change of a sprite, run by the sprite manager until it is finished.
 * 
 */
public interface Animation {

	void update(Canvas canvas, long currentTime);

	boolean isFinished(long currentTime);

}
