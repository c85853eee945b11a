/*
 * Scores locations that satisfy a predicate by their distance from the origin, so farther matches
 * rank higher; non-matching locations get Integer.MIN_VALUE.
 */
package org.fenrenex.games.empire.util.evaluators;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.util.Scorer;
import org.fenrenex.util.predicate.Predicate;

public class ConditionalEvaluator implements Scorer<Location> {

	private final Location origin;

	private final Predicate<Location> condition;

	public ConditionalEvaluator(Location origin, Predicate<Location> condition) {
		this.origin = origin;
		this.condition = condition;
	}

	@Override
	public int score(Location location) {
		return condition.test(location) ? origin.distance(location) : Integer.MIN_VALUE;
	}
}
