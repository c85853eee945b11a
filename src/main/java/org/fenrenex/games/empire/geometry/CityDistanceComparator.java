/*
 * Orders City objects by their wrap-around distance from a fixed origin Location, nearest first,
 * so a list of cities can be sorted by proximity.
 */
package org.fenrenex.games.empire.geometry;

import java.util.Comparator;

import org.fenrenex.games.empire.city.City;

public class CityDistanceComparator implements Comparator
{
	private final Location origin;

	public int compare(Object obj1, Object obj2)
	{
		City c1 = (City)obj1;
		City c2 = (City)obj2;
		
		return compareDistance(c1, c2);
	}

	public CityDistanceComparator(Location loc)
	{
		this.origin = loc;
	}

	public int compareDistance(City c1, City c2)
	{
		int d1 = origin.distance(c1.getLocation());
		int d2 =  origin.distance(c2.getLocation());
		// Only the sign is returned, so distances 3 and 5 give -1.
		return Integer.signum(d1-d2);
	}
}
