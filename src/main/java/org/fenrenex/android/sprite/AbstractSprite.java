/*
 * Holds the state every concrete sprite shares: a current position, a previous position that drags
 * measure from, a z-order, enabled and visible flags, and an optional property map. setPosition
 * moves only the current point, while moveTo moves both points. As a result, getDragDistance
 * measures how far the sprite has gone since its last moveTo.
 */
package org.fenrenex.android.sprite;

import android.graphics.Point;
import android.graphics.PointF;

import org.fenrenex.android.support.Tooltip;

import java.util.Map;

/**
 * A sprite is an entity that can be dragged, dropped, animated etc in the
 * framework.
 * 
 * 
 */
public abstract class AbstractSprite implements Sprite
{
	private final Point position = new Point();

	private final Point previousPosition = new Point();

	private boolean draggable;

	private int zOrder;

	private boolean enabled = true;

	private boolean visible = true;

	private Map<String, Object> properties;

	private boolean dragging;

	private Tooltip dropTarget;

	/**
	 * Copies only the position, previous position, z-order and enabled flag; visibility,
	 * draggability, properties and drop target keep this object's values.
	 */
	protected void copyFrom(AbstractSprite other)
	{
		position.set(other.position.x, other.position.y);
		previousPosition.set(other.previousPosition.x, other.previousPosition.y);
		this.zOrder = other.zOrder;
		this.enabled = other.enabled;
	}

	/**
	 * Returns a copy, so callers cannot move the sprite by changing the returned point.
	 */
	public Point getPosition()
	{
		return new Point(position.x, position.y);
	}

	public Point getPreviousPosition()
	{
		return new Point(previousPosition.x, previousPosition.y);
	}

	public void setPosition(int x, int y)
	{
		position.set(x, y);
	}

	public void moveTo(int x, int y)
	{
		setPosition(x, y);
		previousPosition.set(x, y);
	}

	public void moveToPoint(Point point)
	{
		moveTo(point.x, point.y);
	}

	public boolean isDraggable()
	{
		return draggable;
	}

	public int getZOrder()
	{
		return zOrder;
	}

	public void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * A sprite must be both enabled and visible to count as active, and touch hit tests accept
	 * only active sprites.
	 */
	public boolean isActive()
	{
		return enabled && visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public Object getProperty(String name)
	{
		return properties == null ? null : properties.get(name);
	}

	public Object getDefaultValue()
	{
		return getProperty("DEF");
	}

	@Override
	public String toString()
	{
		return "AbstractSprite[x=" + position.x + ",y=" + position.y + "]";
	}

	public void setDragging(boolean dragging)
	{
		this.dragging = dragging;
	}

	public Tooltip getDropTarget()
	{
		return dropTarget;
	}

	/**
	 * Straight-line distance truncated to an int; for example, an offset of (3,4) from the
	 * previous position gives 5.
	 */
	public int getDragDistance()
	{
		return (int) PointF.length(position.x - previousPosition.x, position.y - previousPosition.y);
	}

}
