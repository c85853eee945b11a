/*
 * Counts how many sectors in the 3x3 block around a location satisfy a predicate. The centre is
 * counted only when includeSelf is set, so results range from 0 to 8, or 0 to 9.
 */
package org.fenrenex.games.empire.util.evaluators;

import java.io.Serializable;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.util.Scorer;
import org.fenrenex.util.predicate.Predicate;

public class CountNeighboursEvaluator implements Serializable, Scorer<Location> {

	private static final long serialVersionUID = 3354009705714831402L;

	private final Predicate<Location> condition;

	private final boolean includeSelf;

	public CountNeighboursEvaluator(Predicate<Location> condition, boolean includeSelf) {
		this.condition = condition;
		this.includeSelf = includeSelf;
	}

	@Override
	public int score(Location location) {
		int count = 0;
		int x0 = location.getX();
		int y0 = location.getY();
		WorldInfo worldInfo = location.getWorldInfo();
		int width = worldInfo.getWidth();
		int height = worldInfo.getHeight();
		for (int j = -1; j <= 1; j++) {
			// Adding height here, and width below, before the modulo wraps across map edges
			// without negative results; at x0 = 0 on a width-50 map, offset -1 gives 49.
			int y = (y0 + j + height) % height;
			for (int i = -1; i <= 1; i++) {
				if (!includeSelf && i == 0 && j == 0) {
					continue;
				}
				int x = (x0 + i + width) % width;
				if (condition.test(new Location(worldInfo, x, y))) {
					count++;
				}
			}
		}
		return count;
	}
}
