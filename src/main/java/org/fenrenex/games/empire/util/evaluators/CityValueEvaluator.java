/*
 * Scores an island by the city the analyzer reports as owned on it. Cities with more production
 * surplus, cities nearer the given location, and islands marked owned all score higher.
 */
package org.fenrenex.games.empire.util.evaluators;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.robot.RobotIslandInfo;
import org.fenrenex.games.empire.robot.emma.IslandStateAnalyzer;
import org.fenrenex.games.empire.robot.emma.ProductionPlanner;
import org.fenrenex.util.Scorer;

public class CityValueEvaluator implements Scorer<Island> {

	private final Location location;

	private final IslandStateAnalyzer planner;

	private final int distance;

	public CityValueEvaluator(IslandStateAnalyzer planner, Location location, int distance) {
		this.planner = planner;
		this.location = location;
		this.distance = distance;
	}

	@Override
	public int score(Island island) {
		City city = planner.findOwnedCity(island);
		final int value;
		if (city == null) {
			// Islands with no owned city get the lowest possible score.
			value = Integer.MIN_VALUE;
		} else {
			// The score is four times the surplus count, minus the distance to the city, plus 40
			// for an owned island; surplus 3 at distance 10 on an owned island gives 12 - 10 + 40
			// = 42.
			int score = 0;
			score += 4 * ProductionPlanner.getSurplusCount(city, distance);
			score -= location.distance(city.getLocation());
			if (((RobotIslandInfo) island.getInfo()).getState() == RobotIslandInfo.IslandState.OWNED) {
				score += 40;
			}
			value = score;
		}
		return value;
	}
}
