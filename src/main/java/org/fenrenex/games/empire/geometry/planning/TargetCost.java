/*
 * Defines a goal that is exactly the target, where each step costs its own distance. The first
 * step may reach firstStepLimit and later steps stepLimit; a longer step is forbidden. The
 * estimate is the remaining distance.
 */
package org.fenrenex.games.empire.geometry.planning;

import org.fenrenex.games.empire.geometry.Location;

public class TargetCost implements PathCost {

	private final Location target;

	private final int firstStepLimit;

	private final int stepLimit;

	public TargetCost(Location target, int firstStepLimit, int stepLimit) {
		this.target = target;
		this.firstStepLimit = firstStepLimit;
		this.stepLimit = stepLimit;
	}

	@Override
	public boolean isGoal(Location location) {
		return location.equals(target);
	}

	@Override
	public int cost(Location current, Location next, int steps, int accumulatedCost) {
		// With firstStepLimit 5, a first step of distance 7 returns MAX_VALUE, while a later step
		// is checked against stepLimit.
		int limit = steps == 0 ? firstStepLimit : stepLimit;
		int cost = current.distance(next);
		return cost > limit ? Integer.MAX_VALUE : cost;
	}

	@Override
	public int estimate(Location current, int steps, int accumulatedCost) {
		return current.distance(target);
	}

}
