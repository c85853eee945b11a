/*
 * Holds the locations from start to end and the path's total cost. getStart and getEnd read the
 * first and last entries of the list given to the constructor, and addLocation appends to that
 * same list.
 */
package org.fenrenex.games.empire.geometry.planning;

import java.util.List;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;

public class PlannedPath {

	private final List<Location> locations;

	private final int cost;

	public PlannedPath(List<Location> locations, int cost) {
		this.locations = locations;
		this.cost = cost;
	}

	public List<Location> getLocations() {
		return locations;
	}

	/**
	 * Converts only the first options moves: with options 3 and ten locations, max is 4 and the
	 * pairs (0,1), (1,2) and (2,3) are built; options 0 builds none.
	 */
	public Path toPath(int options) {
		if (locations==null)
			return null;
		
		Path path = new Path();

		int max = Math.min(options + 1, locations.size());

		Location previous = locations.get(0);		
		for (int i = 1; i < max; i++) {
			Location location = locations.get(i);
			path.buildPath(previous, location);
			previous = location;
		}
		
		return path;
	}

	public int size() {
		return locations.size();
	}

	public void addLocation(Location location) {
		locations.add(location);
	}

	public Location getStart() {
		return locations.get(0);
	}

	public Location getEnd() {
		return locations.get(locations.size() - 1);
	}

	@Override
	public String toString() {
		return "PlannedPath[locations=" + locations + ", cost=" + cost + "]";
	}
	
}
