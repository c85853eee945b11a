/*
 * Eight compass directions with unit grid offsets, where y grows southward (N has dy -1). The
 * constants are declared clockwise from N, and both opposite() and getAngle() rely on that order.
 * combine() builds one direction from a separate north/south part and east/west part.
 */
package org.fenrenex.games.empire.geometry;

/**
 * A direction.
 * 
 * 
 */
public enum Direction
{
	N(0, -1), NE(1, -1), E(1, 0), SE(1, 1), S(0, 1), SW(-1, 1), W(-1, 0), NW(-1, -1);

	private int dx;

	private int dy;

	private Direction(int dx, int dy)
	{
		this.dx = dx;
		this.dy = dy;
	}

	public int getDx()
	{
		return dx;
	}

	public int getDy()
	{
		return dy;
	}

	public Direction opposite()
	{
		// Adding 4 of the 8 ordinals turns half way round the clockwise order, so NE (ordinal 1)
		// gives SW (ordinal 5).
		return values()[(ordinal() + 4) % 8];
	}

	/**
	 * A null part means no movement on that axis, and two nulls give null. A value from the wrong
	 * axis, such as E passed as ns, throws.
	 */
	public static Direction combine(Direction ns, Direction ew)
	{
		if (ns == null)
		{
			if (ew == null)
			{
				return null;
			}
			else if (ew == Direction.E)
			{
				return Direction.E;
			}
			else if (ew == Direction.W)
			{
				return Direction.W;
			}
			else
			{
				throw new RuntimeException("must be E/W direction: " + ew);
			}
		}
		else if (ns == Direction.N)
		{
			if (ew == null)
			{
				return Direction.N;
			}
			else if (ew == Direction.E)
			{
				return Direction.NE;
			}
			else if (ew == Direction.W)
			{
				return Direction.NW;
			}
			else
			{
				throw new RuntimeException("must be E/W direction: " + ew);
			}
		}
		else if (ns == Direction.S)
		{
			if (ew == null)
			{
				return Direction.S;
			}
			else if (ew == Direction.E)
			{
				return Direction.SE;
			}
			else if (ew == Direction.W)
			{
				return Direction.SW;
			}
			else
			{
				throw new RuntimeException("must be E/W direction: " + ew);
			}
		}
		else
		{
			throw new RuntimeException("must be N/S direction: " + ns);
		}
	}

	/**
	 * Compass bearing in degrees, clockwise from north in 45-degree steps.
	 */
	public int getAngle()
	{
		switch (this)
		{
		case N:
			return 0;
		case NE:
			return 45;
		case E:
			return 90;
		case SE:
			return 135;
		case S:
			return 180;
		case SW:
			return 225;
		case W:
			return 270;
		case NW:
			return 315;
		default:
			throw new RuntimeException(String.valueOf(this));
		}
	}
}
