package org.fenrenex.games.empire.geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class models a series of routing direction steps connecting (presumably)
 * two locations.
 * 
 * 
 */
public final class Path implements Serializable
{
	private static final long serialVersionUID = -7779448782732465848L;

	private List<Direction> steps = new ArrayList<Direction>();

	public List<Direction> getSteps()
	{
		// A read-only view over the live list, so later addStep calls show through it.
		return steps == null ? Collections.<Direction> emptyList() : Collections.unmodifiableList(steps);
	}

	/**
	 * Number of steps in the path
	 * 
	 * @return the number of steps
	 */
	public int size()
	{
		return steps == null ? 0 : steps.size();
	}

	public Direction getStep(int i)
	{
		return steps.get(i);
	}

	/**
	 * Adds a directional step to the path
	 * 
	 * @param dir
	 *            the step to append
	 */
	public void addStep(Direction dir)
	{
		steps.add(dir);
	}

	/**
	 * Builds a path from one to another location.
	 * 
	 * @param orig
	 *            source location
	 * @param dest
	 *            destination location
	 */
	public void buildPath(Location orig, Location dest)
	{
		// Appends to any existing steps. A diagonal is used while both axes differ. orig is only
		// reassigned locally, so the caller's location is unchanged. Equality ignores worldInfo,
		// so both ends must be in one world.
		while (!orig.equals(dest))
		{
			Direction dir = orig.directionTo(dest);
			addStep(dir);
			orig = orig.neighbor(dir);
		}
	}

	public String toString()
	{
		final StringBuilder sb = new StringBuilder("Path[");
		boolean first = true;
		for (Direction dir : steps)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				sb.append(',');
			}
			sb.append(dir);
		}
		sb.append("]");
		return sb.toString();
	}

	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((steps == null) ? 0 : steps.hashCode());
		return result;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		Path other = (Path) obj;
		if (steps == null)
		{
			if (other.steps != null)
			{
				return false;
			}
		}
		else if (!steps.equals(other.steps))
		{
			return false;
		}
		return true;
	}

	public void append(Path path)
	{
		// Copies the other path's steps onto the end of this one.
		steps.addAll(path.getSteps());
	}
}
