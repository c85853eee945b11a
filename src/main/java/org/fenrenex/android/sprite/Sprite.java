/*
 * The contract the sprite manager uses to draw, sort, hit-test and drag sprites. Position is the
 * current point, and previous position is the reference that drags measure from.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.support.Tooltip;

/**
 * Just a sprite.
 * 
 */
public interface Sprite {

	Point getPosition();

	void setPosition(int x, int y);

	Point getPreviousPosition();

	void moveTo(int x, int y);

	boolean isDraggable();

	boolean contains(int x, int y);

	int getZOrder();

	boolean isEnabled();

	boolean isActive();

	void setDragging(boolean dragging);

	Object getDefaultValue();

	Tooltip getDropTarget();

	int getDragDistance();

	void draw(Canvas canvas);

}
