/*
 * Orders locatables by distance to a fixed location, nearest first. It scores them by negated
 * distance, so the nearest gets the highest score.
 */
package org.fenrenex.games.empire.util.evaluators;

import java.util.Comparator;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Locatable;
import org.fenrenex.util.Scorer;

public class DistanceComparator implements Comparator<Locatable>, Scorer<Locatable> {

	private final Location location;

	@Override
	public int compare(Locatable a, Locatable b) {
		return compareDistance(a, b);
	}

	public DistanceComparator(Location location) {
		this.location = location;
	}

	@Override
	public int score(Locatable locatable) {
		return -location.distance(locatable.getLocation());
	}

	public int compareDistance(Locatable a, Locatable b) {
		int da = location.distance(a.getLocation());
		int db = location.distance(b.getLocation());
		// Compares explicitly instead of subtracting, returning -1, 0 or 1.
		return da < db ? -1 : da > db ? 1 : 0;
	}
}
