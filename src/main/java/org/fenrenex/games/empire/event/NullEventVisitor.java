/*
 * Lets a listener extend this class and override only the callbacks it needs, since every
 * EventVisitor method here returns at once and ignores its arguments. Parameter names differ in
 * places from EventVisitor's. That does not matter to callers, because Java binds arguments by
 * position.
 */
package org.fenrenex.games.empire.event;

import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.Terrain;

/**
 * Default visitor class with empty implementations.
 *
 */
public class NullEventVisitor implements EventVisitor {

	@Override
	public void onUnitRemoved(int unitId) {
	}

	@Override
	public void onTurnEnded() {
	}

	/**
	 * The third argument is the value UnitMoved stores as moveCost; EventVisitor names that
	 * position movesLeft.
	 */
	@Override
	public void onUnitMoved(int unitId, Direction direction, int moveCost) {
	}

	@Override
	public void onActionFailed(int unitId, ActionFailed.Reason reason) {
	}

	@Override
	public void onTerrainSeen(Location location, Terrain terrain) {
	}

	@Override
	public void onUnitProduced(Location location, UnitType type, int unitId) {
	}

	@Override
	public void onCityRemoved(int cityId) {
	}

	@Override
	public void onUnitRevealed(int unitId) {
	}

	@Override
	public void onUnitLoaded(int cargoId, int transportId) {
	}

	@Override
	public void onUnitUnloaded(int cargoId, int transportId) {
	}

	@Override
	public void onUnitsSwapped(int unitId, int otherId) {
	}

	@Override
	public void onUnitRepaired(int unitId, int hitpoints) {
	}

	@Override
	public void onUnitPromoted(int unitId, int level) {
	}

	@Override
	public void onUnitSeen(UnitIntel intel, Location location, boolean hidden, boolean inCity) {
	}

	@Override
	public void onUnitsSeen(Location location, UnitType[] types) {
	}

	/**
	 * inflictedBlue and inflictedRed receive UnitAttacked's attackDamage and defenseDamage, in
	 * that order.
	 */
	@Override
	public void onUnitAttacked(UnitIntel attacker, UnitIntel defender, int inflictedBlue, int inflictedRed, boolean attackerWon) {
	}

	@Override
	public void onUnitDestroyed(int unitId) {
	}

	@Override
	public void onUnitFacing(int unitId, Direction facing) {
	}

	@Override
	public void onUnitDiscovered(UnitIntel intel) {
	}

	@Override
	public void onUnitDisappeared(int unitId, boolean lastKnownPositionSeen) {
	}

	@Override
	public void onPlayerEliminated(int playerId) {
	}

	@Override
	public void onCityUpdated(Location location, boolean currentlySeen, int playerId) {
	}

	@Override
	public void onResourceLevel(Location location, float resourceLevel) {
	}

}
