/*
 * Axis-aligned region of a wrap-around world grid, held as a top-left corner plus a width and
 * height, so the area may cross the map edge. Membership tests accept a coordinate either as given
 * or shifted by one map width or height, so a rectangle that runs past the edge still covers cells
 * at the start. include() and union() grow the rectangle on whichever side needs less extension. A
 * zero width or height marks an empty rectangle, which the next point or rectangle replaces.
 * worldInfo supplies the map size and is left null by the no-arg constructor, so it must be set
 * before the wrapping methods are called.
 */
package org.fenrenex.games.empire.geometry;

import java.io.Serializable;

import org.fenrenex.games.empire.world.WorldInfo;

/**
 * Describes a rectangular area in a world map.
 * 
 */
public class Rectangle implements Serializable
{
	private static final long serialVersionUID = 2316916814443484640L;

	private WorldInfo worldInfo;

	// position and dimension
	private int x;

	private int y;

	private int width;

	private int height;

	public Rectangle(WorldInfo worldInfo)
	{
		this(worldInfo, 0, 0, 0, 0);
	}

	public Rectangle(WorldInfo worldInfo, int x, int y, int width, int height)
	{
		this.worldInfo = worldInfo;

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle()
	{
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int top()
	{
		return y;
	}

	public int bottom()
	{
		// Edges are inclusive and are not reduced modulo the map size, so bottom and right can
		// exceed the map when the rectangle wraps.
		return y + height - 1;
	}

	public int left()
	{
		return x;
	}

	public int right()
	{
		return x + width - 1;
	}

	/**
	 * Tests if the specified coordinates are within this rectangle.
	 * 
	 * @param x
	 *            x-coordinate
	 * @param y
	 *            y-coordinate
	 * @return true if the coordinates are within the rectangle, otherwise false
	 */
	public boolean contains(int x, int y)
	{
		return (containsX(x) && containsY(y));
	}

	public boolean containsX(int x2)
	{
		final int width = worldInfo.getWidth();
		// The second test shifts x2 by one map width. For example, with map width 10, x 8 and
		// width 4 the rectangle covers 8..11, so x2 = 1 matches as 11.
		return (x2 >= x && x2 < (x + this.width)) || (x2 + width) >= x && (width + x2) < (x + this.width);
	}

	public boolean containsY(int y2)
	{
		final int height = worldInfo.getHeight();
		return (y2 >= y && y2 < (y + this.height)) || (y2 + height) >= y && (height + y2) < (y + this.height);
	}

	/**
	 * Tests if the specified location(coordinates) are within this rectangle.
	 * 
	 * @param loc
	 *            location whose coordinates to test
	 * @return true if the coordinates are within the rectangle, otherwise false
	 */
	public boolean contains(Location loc)
	{
		return contains(loc.getX(), loc.getY());
	}

	public int area()
	{
		return width * height;
	}

	/**
	 * Grows the rectangle to include also the given point
	 * 
	 * @param x0
	 *            x coordinate
	 * @param y0
	 *            y coordinate
	 */
	public void include(int x0, int y0)
	{
		final int width = worldInfo.getWidth();
		final int height = worldInfo.getHeight();
		// An empty rectangle becomes the single cell at the point.
		if (this.width == 0 || this.height == 0)
		{
			x = x0;
			y = y0;
			this.width = 1;
			this.height = 1;
		}
		else
		{
			if (!containsX(x0))
			{
				// dl is how far the left edge must move left to reach x0, and dr is how many
				// columns must be added on the right. With map width 10, x 2, width 3 and x0 8,
				// both are 4, and since ties grow rightward the width becomes 7.
				int dl = (x - x0 + width) % width;
				int dr = (x0 - (x + this.width) + width + 1) % width;
				if (dl >= dr)
				{
					this.width += dr;
				}
				else
				{
					x = (x - dl + width) % width;
					this.width += dl;
				}
			}
			if (!containsY(y0))
			{
				int dl = (y - y0 + height) % height;
				int dr = (y0 - (y + this.height) + height + 1) % height;
				if (dl >= dr)
				{
					this.height += dr;
				}
				else
				{
					y = (y - dl + height) % height;
					this.height += dl;
				}
			}
		}
	}

	public void union(Rectangle other)
	{
		// An empty rectangle takes other's bounds unchanged.
		if (this.width == 0 || this.height == 0)
		{
			x = other.x;
			y = other.y;
			this.width = other.width;
			this.height = other.height;
			return;
		}
		final int width = worldInfo.getWidth();
		// w1 keeps this x and extends right to cover other, while w2 starts from other.x. The
		// narrower one wins, and ties take other.x. For example, with map width 10, this at x 1
		// width 2 and other at x 8 width 2, w1 is 9 and w2 is 5, giving x 8 width 5 (columns 8, 9,
		// 0, 1, 2).
		final int w1 = Math.max(this.width, (other.x - x + width) % width + other.width);
		final int w2 = Math.max(other.width, (x - other.x + width) % width + this.width);
		if (w1 < w2)
		{
			this.width = w1;
		}
		else
		{
			x = other.x;
			this.width = w2;
		}
		final int height = worldInfo.getHeight();
		final int h1 = Math.max(this.height, (other.y - y + height) % height + other.height);
		final int h2 = Math.max(other.height, (y - other.y + height) % height + this.height);
		if (h1 < h2)
		{
			this.height = h1;
		}
		else
		{
			y = other.y;
			this.height = h2;
		}
	}

	public Location center()
	{
		return new Location(worldInfo, centerX(), centerY());
	}

	public int centerX()
	{
		final int width = worldInfo.getWidth();
		// The modulo brings a wrapped centre back onto the map; with map width 10, x 8 and width 4
		// the result is 0.
		return (x + this.width / 2) % width;
	}

	public int centerY()
	{
		final int height = worldInfo.getHeight();
		return (y + this.height / 2) % height;
	}

	public String toString()
	{
		return x + "," + y + "-" + width + "x" + height;
	}

	/**
	 * Hash and equality use only position and size, not worldInfo.
	 */
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + height;
		result = prime * result + width;
		result = prime * result + x;
		result = prime * result + y;
		return result;
	}

	public boolean equals(Object obj)
	{
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		Rectangle other = (Rectangle) obj;
		if (height != other.height) { return false; }
		if (width != other.width) { return false; }
		if (x != other.x) { return false; }
		if (y != other.y) { return false; }
		return true;
	}
}
