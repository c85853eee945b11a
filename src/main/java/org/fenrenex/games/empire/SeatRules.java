/*
 * Decides the legality of actions for a single seat, using only what that seat can see through its
 * PlayerIntelView and the shared EmpireConfiguration. MoveValidator calls one method per move
 * kind; each answers true or false, and most print the reason for a refusal to standard error.
 * Movement is built in layers: canMove checks ownership and picks the neighbouring location,
 * canMoveTo adds the remaining-movement test, and canEnter decides occupancy, transport room and
 * terrain. canUnload reuses canMoveTo for the unit leaving its transport.
 */
package org.fenrenex.games.empire;

import java.util.List;

import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntelView;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.Terrain;

public class SeatRules {

	private final EmpireConfiguration configuration;
	
	private final PlayerIntelView player;

	public SeatRules(EmpireConfiguration configuration, PlayerIntelView player) {
		this.configuration = configuration;
		this.player = player;
	}
	
	/**
	 * Compares the unit's owner with this view's seat; the attack checks repeat the same
	 * comparison inline.
	 */
	public boolean isOwner(Unit unit) {
		if (unit.getOwner() != player.getMySeat()) {
			System.err.println("not owner");
			return false;
		}
		return true;
	}

	public boolean canMove(Unit unit, Direction d) {
		if (!isOwner(unit)) return false;
		return canMoveTo(unit, unit.getLocation().neighbor(d));
	}

	public boolean canEnter(Unit unit, Location loc) {
		// A city seen at the location blocks entry unless this seat owns it.
		CityIntel city = player.getCityIntel(loc);
		if (city != null && city.getOwner() != player.getMySeat()) {
			System.err.println("city wrong owner");
			return false;
		}
		
		// Any visible unit reported at the location blocks entry, so a move can never be used to
		// reach an occupied enemy location.
		List<UnitIntel> foreignUnits = player.getUnitIntels(loc);
		if (!foreignUnits.isEmpty()) {
			System.err.println("sector occupied by opponent");
			return false;
		}

		Terrain terrain = player.getTerrain(loc);

		List<Unit> ownUnits = player.getUnitsAt(loc);
		if (!ownUnits.isEmpty()) {
			// When own units share the target, the first one with spare room for this unit type
			// admits it at once and the terrain check is skipped. For example, capacity 6, load 4
			// and load cost 2 gives 4 + 2 <= 6, so entry is allowed. A load cost of
			// Integer.MAX_VALUE means that carrier cannot take this type.
			for (Unit other : ownUnits) {
				int cargo = other.getUnitType().getLoadCapacity();
				if (cargo > 0) {
					int need = other.getUnitType().getLoadCost(unit.getUnitType());
					if (need != Integer.MAX_VALUE) {
						if (other.getLoad() + need <= cargo) {
							return true;
						}
					}
				}
			}
			// If no carrier can take the unit, a shared location is enterable only on terrain the
			// configuration marks accessible.
			if (!configuration.isAccessible(terrain)) {
				System.err.println("sector occupied by friend");
				return false;
			}
		}

		// Compares against the type's full movement, not moves left, so terrain costing more than
		// a whole turn's movement is never enterable; with cost 3 and movement 2 this returns
		// false.
		return unit.getUnitType().movementCost(terrain) <= unit.getUnitType().getMovement();
	}
	
	public boolean canMoveTo(Unit unit, Location loc) {
		if (!canEnter(unit, loc)) {
			System.err.println("cannot enter");
			return false;
		}
		
		Terrain terrain = player.getTerrain(loc);
		// The per-turn budget check lives here rather than in canEnter, so canEnter alone says
		// whether the location could ever be entered.
		if (unit.getUnitType().movementCost(terrain) > unit.getMovesLeft()) {
			System.err.println("not enough movement");
			return false;
		}
		
		return true;
	}

	/**
	 * Check whether this unit can attack the given defender.
	 * 
	 * Conditions: you are owner, unit is not carried, has attacks and moves left, and the defender is known,
	 * in range and can be damaged by this unit.
	 */
	public boolean canAttackUnit(Unit unit, int defender) {
		if (unit.getOwner() != player.getMySeat()) {
			System.err.println("illegal owner");
			return false;
		}
		
		if (unit.getTransport() != null) {
			System.err.println("cannot attack unit from transport");
			return false;
		}
		
		if (unit.getAttacksLeft() <= 0) {
			System.err.println("no attacks left");
			return false;
		}
		
		if (unit.getMovesLeft() <= 0) {
			System.err.println("no moves left");
			return false;
		}
		
		UnitIntel target = player.getUnitIntel(defender);
		if (target == null) {
			System.err.println("no defender intel");
			return false;
		}
		
		int distance = unit.getLocation().distance(target.getLocation());
		UnitType unitType = unit.getUnitType();
		// Range is inclusive at both ends: with minimum 1 and maximum 1, distance 1 passes and
		// distance 2 fails.
		if (unitType.getMinAttackRange() > distance || unitType.getMaxAttackRange() < distance) {
			System.err.println("out of range");
			return false;
		}
		
		UnitType defType = target.getUnitType();
		// A null damage entry means this attacker type has no effect on the defender type.
		if (unitType.getAttackDamage(defType) == null) {
			System.err.println("no attack damage of " + unitType + " against " + defType);
			return false;
		}
		
		return true;
	}
	
	public boolean canAttackCity(Unit unit, Location loc) {
		if (unit.getOwner() != player.getMySeat()) {
			System.err.println("wrong player");
			return false;
		}
		
		if (unit.getAttacksLeft() <= 0) {
			System.err.println("no attacks left");
			return false;
		}
		
		if (unit.getMovesLeft() <= 0) {
			System.err.println("no moves left");
			return false;
		}

		// Range is checked before city intel, so an out-of-range target fails even when the city
		// is unknown.
		int distance = unit.getLocation().distance(loc);
		UnitType unitType = unit.getUnitType();
		if (unitType.getMinAttackRange() > distance || unitType.getMaxAttackRange() < distance) {
			System.err.println("out of range");
			return false;
		}
		
		CityIntel target = player.getCityIntel(loc);
		if (target == null) {
			System.err.println("no city intel");
			return false;
		}
		
		// Refuses attacks on the attacker's own cities; a city with any other owner is a valid
		// target.
		if (target.getOwner() == unit.getOwner()) {
			System.err.println("wrong owner");
			return false;
		}
		
		return true;
	}
	
	public boolean canLoad(Unit unit, Unit transport) {
		// Unlike the other checks, this one prints nothing when it refuses.
		if (unit.getOwner() != transport.getOwner()) return false;
		// A unit already inside this transport cannot be loaded into it again.
		if (unit.getTransport() == transport) return false;
		// Loading requires the two units to be on the same location or on adjacent ones, at
		// distance at most 1.
		if (unit.getLocation().distance(transport.getLocation()) > 1) return false;
		if (!transport.canCarry(unit)) return false;
		
		return true;
	}
	
	public boolean canUnload(Unit unit, Direction d) {
		Unit transport = unit.getTransport();
		if (transport == null) {
			System.err.println("no transport");
			return false;
		}
		// A null direction means unloading in place, which is allowed only while the transport is
		// in a city.
		if (d == null) {
			if (transport.getCity() == null) {
				System.err.println("no direction and no city");
				return false;
			}
		} 
		else {
			if (!canMoveTo(unit, transport.getLocation().neighbor(d))) {
				System.err.println(unit + " cannot move to " + transport.getLocation().neighbor(d));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Any unit may be destroyed.
	 */
	public boolean canDestroy(Unit unit) {
		return true;
	}
	
	/**
	 * Only ownership of a city known at the location decides the result; the queue contents are
	 * not examined here.
	 */
	public boolean canChangeProduct(Location loc, UnitType[] newProductQueue) {
		CityIntel city = player.getCityIntel(loc);
		return city != null && city.getOwner() == player.getMySeat();
	}

}
