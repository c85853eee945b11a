/*
 * Checks whether a player's requested move is legal without carrying it out; each method returns a
 * MoveFailed with a reason or MoveResult.SUCCESS. Every check first requires the caller to be the
 * model's current player. It then resolves unit ids through that player's assets and usually
 * confirms ownership. Finally it hands the game-rule decision to the SeatRules object built for
 * that seat. The SeatRules array is filled once in the constructor from the variant's player count
 * and the model's per-seat intel, so seat numbers are the array indices.
 */
package org.fenrenex.games.empire;

import java.util.Arrays;
import java.util.List;

import org.fenrenex.game.move.MoveFailed;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.GameMoves;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.move.MoveExecutor;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitType;

public class MoveValidator implements GameMoves, MoveExecutor {

	private final EmpireModel model;

	private final EmpireConfiguration configuration;
	
	/**
	 * Unit types from the configuration created in the constructor; findUnitType searches this
	 * list by name.
	 */
	private final List<UnitType> unitTypes;
	
	/**
	 * One rule checker per seat, indexed by player number; each sees the board through its own
	 * seat's intel.
	 */
	private final SeatRules[] ruleChecks;
	
	public MoveValidator(EmpireModel model) {
		this.model = model;
		EmpireVariant variant = model.getVariant();
		// The variant creates the configuration here, and every SeatRules built below shares this
		// same instance.
		configuration = variant.createConfiguration();
		unitTypes = configuration.getUnitTypes();
		int playerCount = variant.getPlayerCount();
		ruleChecks = new SeatRules[playerCount];
		for (int seat = 0; seat < playerCount; seat++) {
			ruleChecks[seat] = new SeatRules(configuration, model.getPlayerIntel(seat));
		}
	}
	
	/**
	 * Linear search that returns the first unit type whose name equals the argument exactly, or
	 * null when none matches; changeProductQueue relies on that null to reject unknown names.
	 */
	public UnitType findUnitType(String name) {
		for (UnitType unitType : unitTypes) {
			if (unitType.getName().equals(name)) return unitType;
		}
		return null;
	}

	private MoveFailed notCurrentPlayer(int player) {
		return new MoveFailed("not the current player: " + player);
	}

	private MoveFailed unitMissing(int id) {
		return new MoveFailed("unit does not exist: " + id);
	}
	
	private MoveFailed notYourUnit(Unit unit, int player) {
		return new MoveFailed("not your unit: " + unit);
	}
	
	@Override
	public MoveResult movePath(int player, int unitId, Path path) {
		// The current-player test runs before any lookup, so a call from another seat fails
		// without touching that seat's assets or rule checker.
		if (player != model.getCurrentPlayer()) return notCurrentPlayer(player);
		if (path.size() == 0) return new MoveFailed("empty path");
		
		Unit unit = model.getAssets(player).getUnit(unitId);
		if (unit == null) return unitMissing(unitId);
		if (unit.getOwner() != player) return notYourUnit(unit, player);
		
		// Only the first step of the path is checked: a path of north, north, east is accepted
		// whenever one step north is legal for the unit now.
		Direction d = path.getStep(0);
		if (!ruleChecks[player].canMove(unit, d)) return new MoveFailed("cannot move to " + d);
		return MoveResult.SUCCESS;
	}

	@Override
	public MoveResult attackUnit(int player, int unitId, int defenderId) {
		if (player != model.getCurrentPlayer()) return notCurrentPlayer(player);
		Unit unit = model.getAssets(player).getUnit(unitId);
		if (unit == null) return unitMissing(unitId);
		if (unit.getOwner() != player) return notYourUnit(unit, player);

		if (!ruleChecks[player].canAttackUnit(unit, defenderId)) return new MoveFailed("cannot attack " + defenderId);
		return MoveResult.SUCCESS;
	}

	@Override
	public MoveResult attackCity(int player, int unitId, int x, int y) {
		if (player != model.getCurrentPlayer()) return notCurrentPlayer(player);
		Unit unit = model.getAssets(player).getUnit(unitId);
		if (unit == null) return unitMissing(unitId);
		if (unit.getOwner() != player) return notYourUnit(unit, player);

		Location loc = new Location(model.getWorld().getWorldInfo(), x, y);
		if (!ruleChecks[player].canAttackCity(unit, loc)) return new MoveFailed("cannot attack city: " + loc);
		return MoveResult.SUCCESS;
	}

	@Override
	public MoveResult loadUnit(int player, int unitId, int transportId) {
		if (player != model.getCurrentPlayer()) return notCurrentPlayer(player);
		Unit unit = model.getAssets(player).getUnit(unitId);
		if (unit == null) return unitMissing(unitId);
		// Both ids are looked up in the calling player's assets, so a transport not found there
		// fails as a missing unit.
		Unit transport = model.getAssets(player).getUnit(transportId);
		if (transport == null) return unitMissing(transportId);

		if (!ruleChecks[player].canLoad(unit, transport)) return new MoveFailed("cannot load " + unit + " in " + transport);
		return MoveResult.SUCCESS;
	}
	
	@Override
	public MoveResult unloadUnit(int player, int transportId, Direction d) {
		if (player != model.getCurrentPlayer()) return notCurrentPlayer(player);
		// The id is resolved and passed on as the unit whose current transport canUnload inspects,
		// with the direction taken relative to that transport's location.
		Unit unit = model.getAssets(player).getUnit(transportId);
		if (unit == null) return unitMissing(transportId);
		
		if (!ruleChecks[player].canUnload(unit, d)) return new MoveFailed("cannot unload " + unit + " to " + d);
		return MoveResult.SUCCESS;
	}

	@Override
	public MoveResult changeProductQueue(int player, int x, int y, String[] productQueue) {
		if (player != model.getCurrentPlayer()) return notCurrentPlayer(player);
		// Names are converted in order and the first unknown one fails the whole request; an empty
		// queue yields an empty array and goes straight to the city check.
		UnitType[] queue = new UnitType[productQueue.length];
		for (int i = 0; i < productQueue.length; i ++) {
			queue[i] = findUnitType(productQueue[i]);
			if (queue[i] == null) return new MoveFailed("Unknown unit type: " + productQueue[i]);
		}
		Location loc = new Location(model.getWorld().getWorldInfo(), x, y);
		
		if (!ruleChecks[player].canChangeProduct(loc, queue)) return new MoveFailed("Cannot change product to: " + Arrays.toString(queue));
		return MoveResult.SUCCESS;
	}
	
	@Override
	public MoveResult destroyUnit(int player, int unitId) {
		if (player != model.getCurrentPlayer()) return notCurrentPlayer(player);
		Unit unit = model.getAssets(player).getUnit(unitId);
		if (unit == null) return unitMissing(unitId);
		if (unit.getOwner() != player) return notYourUnit(unit, player);
		
		if (!ruleChecks[player].canDestroy(unit)) return new MoveFailed("cannot destroy " + unit);
		return MoveResult.SUCCESS;
	}

	@Override
	public MoveResult endTurn(int player) {
		// Ending a turn needs no rule check beyond being the current player.
		if (player != model.getCurrentPlayer()) return notCurrentPlayer(player);
		return MoveResult.SUCCESS;
	}


}
