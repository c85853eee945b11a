/*
 * A battle, seen as the location where it happens, whether it has finished, and whether a given
 * unit id takes part.
 */
package org.fenrenex.android.games.empire.map;

import org.fenrenex.games.empire.geometry.Location;

public interface BattleTarget {

	public abstract Location getLocation();

	public abstract boolean isFinished();

	public abstract boolean involvesUnit(int unitId);

}
