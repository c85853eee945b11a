/*
 * Offers as one step from any location every city within range of it, plus the anchor when it is
 * set and in range. The list is rebuilt on each call. A city standing on the current location is
 * included, since its distance is 0.
 */
package org.fenrenex.games.empire.geometry.planning;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.geometry.Location;

public class CityNeighbors implements NeighborSource {

	private final List<City> cities;

	private final int range;

	private final Location anchor;

	public CityNeighbors(List<City> cities, int range, Location anchor) {
		this.cities = cities;
		this.range = range;
		this.anchor = anchor;
	}

	@Override
	public List<Location> neighbors(Location current) {
		List<Location> neighbors = new ArrayList<Location>();
		for (City city : cities) {
			Location location = city.getLocation();
			if (current.distance(location) <= range) {
				neighbors.add(location);
			}
		}
		if (anchor != null) {
			if (current.distance(anchor) <= range) {
				neighbors.add(anchor);
			}
		}
		return neighbors;
	}

}
