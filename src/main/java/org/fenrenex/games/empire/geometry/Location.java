package org.fenrenex.games.empire.geometry;

import java.io.Serializable;

import org.fenrenex.games.empire.world.WorldInfo;

/**
 * This class describes a location within a world (identified by a
 * {@link WorldInfo} object).
 * 
 * 
 */
public class Location implements Serializable, Locatable
{
	private static final long serialVersionUID = 1946085386876897710L;

	private WorldInfo worldInfo;

	private int sectorIndex;

	public Location(WorldInfo worldInfo, int sectorIndex)
	{
		this.worldInfo = worldInfo;

		this.sectorIndex = sectorIndex;
	}

	public Location(WorldInfo worldInfo, int x, int y)
	{
		this.worldInfo = worldInfo;
		this.sectorIndex = worldInfo.indexOf(x, y);
	}

	public Location()
	{
	}

	public WorldInfo getWorldInfo()
	{
		return worldInfo;
	}

	public int getX()
	{
		return worldInfo.columnOf(sectorIndex);
	}

	public int getY()
	{
		return worldInfo.rowOf(sectorIndex);
	}

	public int getSectorIndex()
	{
		return sectorIndex;
	}

	public String toString()
	{
		return new StringBuilder(9).append(getX()).append(',').append(getY()).toString();
	}

	/**
	 * Only sectorIndex counts for hashing and equality. Locations in different worlds with the
	 * same index are equal.
	 */
	public int hashCode()
	{
		return sectorIndex + 31;
	}

	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Location other = (Location) obj;
		if (sectorIndex != other.sectorIndex) return false;
		return true;
	}

	/**
	 * Calculates the distance between this location and another.
	 * 
	 * @param loc
	 *            the other location
	 * @return the distance
	 */
	public int distance(Location loc)
	{
		// Chebyshev distance on a wrapping map, so a diagonal step counts as one.
		return Math.max(distanceX(loc), distanceY(loc));
	}

	/**
	 * Calculates the distance between this location and a target point
	 * coordinate.
	 * 
	 * @param col
	 *            of the target point
	 * @param row
	 *            of the target point
	 * @return the distance
	 */
	public int distance(int col, int row)
	{
		return Math.max(distanceX(col), distanceY(row));
	}

	/**
	 * X distance between this and the other point
	 * 
	 * @param other
	 * @return X-distance between this and the other point
	 */
	public int distanceX(Location other)
	{
		final int width = worldInfo.getWidth();
		// Adding width keeps the operand of % non-negative for in-range columns. Going the other
		// way round is used when shorter: width 10, x 1 to x 9 gives diff 2, not 8.
		final int diff = (getX() - other.getX() + width) % width;
		return diff > width / 2 ? (width - diff) : diff;
	}

	public int distanceX(final int otherX)
	{
		final int width = worldInfo.getWidth();
		final int diff = (getX() - otherX + width) % width;
		return diff > width / 2 ? (width - diff) : diff;
	}

	/**
	 * Y distance between this and the other point
	 * 
	 * @param other
	 * @return Y-distance between this and the other point
	 */
	public int distanceY(Location other)
	{
		final int height = worldInfo.getHeight();
		final int diff = (getY() - other.getY() + height) % height;
		return diff > height / 2 ? (height - diff) : diff;
	}

	public int distanceY(final int otherY)
	{
		final int height = worldInfo.getHeight();
		final int diff = (getY() - otherY + height) % height;
		return diff > height / 2 ? (height - diff) : diff;
	}

	public Location neighbor(Direction dir)
	{
		final int width = worldInfo.getWidth();
		final int height = worldInfo.getHeight();
		// Wraps at every edge, so stepping W from column 0 lands on column width-1.
		return new Location(worldInfo, (getX() + dir.getDx() + width) % width, (getY() + dir.getDy() + height)
				% height);
	}

	/**
	 * Finds the direction to go from this point to another one. If the two
	 * points are the same this method returns null. If the two points are in
	 * N/S or W/E line then this is the corresponding direction. In all other
	 * cases the direction is some diagonal.
	 * 
	 * @param other
	 * @return the direction
	 */
	public Direction directionTo(Location other)
	{
		final int width = worldInfo.getWidth();
		final int height = worldInfo.getHeight();
		final int halfWidth = width / 2;
		final int halfHeight = height / 2;

		Direction ew;
		int dx = getX() - other.getX();
		if (dx == 0)
		{
			ew = null;
		}
		else if (dx < 0 && dx >= -halfWidth || dx >= halfWidth)
		{
			ew = Direction.E;
		}
		else
		{
			ew = Direction.W;
		}

		Direction ns;
		int dy = getY() - other.getY();
		if (dy == 0)
		{
			ns = null;
		}
		else if (dy < 0 && dy >= -halfHeight || dy >= halfHeight)
		{
			ns = Direction.S;
		}
		else
		{
			ns = Direction.N;
		}

		// Null when both axes match, i.e. the same location.
		return Direction.combine(ns, ew);
	}

	public boolean isAdjacent(Location other)
	{
		// True for diagonal neighbours too, and false for the location itself.
		return distance(other) == 1;
	}

	public Location offset(int dx, int dy)
	{
		final int width = worldInfo.getWidth();
		final int height = worldInfo.getHeight();
		// Adding width once only covers dx down to -width (dy to -height). Further negatives leave
		// % negative.
		int x = (getX() + dx + width) % width;
		int y = (getY() + dy + height) % height;
		return new Location(worldInfo, x, y);
	}

	public Location add(Location other)
	{
		// The other location's coordinates are used as an offset, not a position.
		return offset(other.getX(), other.getY());
	}

	@Override
	public Location getLocation()
	{
		return this;
	}

	/**
	 * The difference between this and another location. The result is the
	 * location difference created as: other location - this location
	 * 
	 * @param other
	 * @return difference
	 */
	public Location delta(Location other)
	{
		final int dX = other.getX() - this.getX();
		final int dY = other.getY() - this.getY();
		final int width = worldInfo.getWidth();
		final int height = worldInfo.getHeight();
		// Differences above half the size are taken the other way round: width 10, x 1 to x 9
		// gives 8, turned into -2.
		final int dx = dX > width / 2 ? (dX - width) : dX;
		final int dy = dY > height / 2 ? (dY - height) : dY;
		return new Location(worldInfo, dx, dy);
	}
}
