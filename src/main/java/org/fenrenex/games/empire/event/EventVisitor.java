/*
 * Callback set with one method per kind of game event. An event's accept method calls the matching
 * method with its stored fields, so a visitor handles events by type without instanceof checks.
 * NullEventVisitor supplies empty bodies for implementers that need only a few callbacks.
 */
package org.fenrenex.games.empire.event;

import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.Terrain;

public interface EventVisitor {

	void onUnitRemoved(int unitId);

	void onUnitRepaired(int unitId, int hitpoints);

	void onActionFailed(int unitId, ActionFailed.Reason reason);

	void onUnitFacing(int unitId, Direction direction);

	/**
	 * UnitMoved passes its moveCost value in the third position.
	 */
	void onUnitMoved(int unitId, Direction to, int movesLeft);

	void onUnitDisappeared(int id, boolean becomesGhost);

	void onResourceLevel(Location location, float resourceLevel);

	void onUnitProduced(Location location, UnitType type, int unitId);

	void onTerrainSeen(Location location, Terrain terrain);

	void onCityUpdated(Location location, boolean visible, int playerId);

	void onUnitsSeen(Location location, UnitType[] units);

	void onUnitDiscovered(UnitIntel unit);

	void onUnitSeen(UnitIntel intel, Location location, boolean visible, boolean inCity);

	/**
	 * UnitAttacked passes its fields in this order, so attackDamage arrives before defenseDamage.
	 */
	void onUnitAttacked(UnitIntel attackerIntel, UnitIntel defenderIntel, int attackDamage, int defenseDamage, boolean attackerWon);

	void onCityRemoved(int id);

	void onUnitPromoted(int id, int level);

	void onUnitRevealed(int id);

	void onUnitLoaded(int loadedId, int transportId);

	void onUnitDestroyed(int id);

	void onUnitUnloaded(int loadedId, int transportId);

	void onPlayerEliminated(int playerId);

	void onUnitsSwapped(int id, int otherId);

	void onTurnEnded();

}
