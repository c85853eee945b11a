/*
 * Accepts a tracked enemy entry when the type id of its intel's unit type equals the number passed
 * in as seat.
 */
package org.fenrenex.games.empire.util.predicates;

import org.fenrenex.games.empire.world.EnemyTracker;
import org.fenrenex.util.predicate.Predicate;

public class UnitInfoOwnedBySeat implements Predicate<EnemyTracker.UnitInfo> {
	private final int seat;

	public UnitInfoOwnedBySeat(int seat) {
		this.seat = seat;
	}

	@Override
	public boolean test(org.fenrenex.games.empire.world.EnemyTracker.UnitInfo unitInfo) {
		return unitInfo.intel.getUnitType().getTypeId() == seat;
	}
}
