/*
 * Describes one kind of unit: its class, costs, hitpoints, movement, fuel, ranges, attack counts,
 * carrying rules and combat rules. The load cost table and the attack and defense rule tables are
 * indexed by the other type's typeId, so their setters and getters work as lookups keyed by
 * UnitType. movementCost decides which terrain a class may enter, and canEnter, isAir, isLandOnly,
 * isSeaOnly and getCategory are all derived from it. Equality and hashing use the typeId, and
 * toString prints the name.
 */
package org.fenrenex.games.empire.unit;

import java.io.Serializable;

import org.fenrenex.games.empire.world.Terrain;

/** The unit type */
public class UnitType implements Serializable, Comparable
{
	private static final long serialVersionUID = 3869571671388408899L;

	/** Type name */
	private String name;

	/** Unique ID number. */
	private int typeId;

	/** Unit class */
	private UnitClass unitClass;

	/** The build cost */
	private int buildCost;

	/** The hitpoints */
	private int hitpoints;

	/** The movement speed */
	private int movement;

	/** The fuel limit. 0 - means unlimited */
	private int fuel;

	/** Remove the unit if out of fuel */
	private boolean destroyOnOutOfFuel;

	/** The visual range */
	private int visualRange;

	/** The sonar range. */
	private int sonarRange;

	/** The max number of attacks. */
	private int attacks;

	/** Minimum attack range */
	private int minAttackRange;

	/** Max attack range. */
	private int maxAttackRange;

	/** Area effect. */
	private int attackArea;

	/** Destroy the attacker on attack */
	private boolean detonateOnAttack;

	/** Unit capable of taking city */
	private boolean takeCity;

	/** Maximum load capacity */
	private int loadCapacity;

	/** Load costs */
	private int[] loadCost;

	/** Submerged */
	private boolean submerged;

	/** Attack damage per target type */
	private UnitCombatRule[] attackDamage;

	/** Defense damage per attacker type */
	private UnitCombatRule[] defenseDamage;

	/** City attack damage */
	private UnitCombatRule cityAttackDamage;

	/** City defense damage against this unit */
	private UnitCombatRule cityDefenseDamage;

	/** Fuel lost on inactivity */
	private int fuelLossOnInactivity;
	
	/** Check if can load at all */
	private boolean canLoad;

	public UnitType(String name, int typeId, UnitClass unitClass)
	{
		this.name = name;
		this.typeId = typeId;
		this.unitClass = unitClass;
		// All three tables have 20 slots, so typeId must be from 0 to 19 for the table setters and
		// getters to work. Every load cost starts at Integer.MAX_VALUE, meaning that type cannot
		// be loaded, and every combat rule starts null.
		this.loadCost = new int[20];
		for (int i = 0; i < loadCost.length; ++i)
			loadCost[i] = Integer.MAX_VALUE;
		this.attackDamage = new UnitCombatRule[20];
		this.defenseDamage = new UnitCombatRule[20];
	}

	public UnitType()
	{
		// only for serialization
	}

	public String getName()
	{
		return name;
	}

	public int getTypeId()
	{
		return typeId;
	}

	public int getBuildCost()
	{
		return buildCost;
	}

	public int getHitpoints()
	{
		return hitpoints;
	}

	public int getMovement()
	{
		return movement;
	}

	public int getFuel()
	{
		return fuel;
	}

	public int getVisualRange()
	{
		return visualRange;
	}

	public int getSonarRange()
	{
		return sonarRange;
	}

	public int getAttacks()
	{
		return attacks;
	}

	public boolean isDestroyOnOutOfFuel()
	{
		return destroyOnOutOfFuel;
	}

	public void setDestroyOnOutOfFuel(boolean destroyOnOutOfFuel)
	{
		this.destroyOnOutOfFuel = destroyOnOutOfFuel;
	}

	public int getMinAttackRange()
	{
		return minAttackRange;
	}

	public void setMinAttackRange(int minAttackRange)
	{
		this.minAttackRange = minAttackRange;
	}

	public int getMaxAttackRange()
	{
		return maxAttackRange;
	}

	public void setMaxAttackRange(int maxAttackRange)
	{
		this.maxAttackRange = maxAttackRange;
	}

	public int movementCost(Terrain terrain)
	{
		int result;

		switch (terrain)
		{
			// City and port cells cost 1 for every class, so water units can enter them too.
			case CITY :
			case PORT :
				result = 1;
				break;
			case LAND :
				if (unitClass == UnitClass.AIR || unitClass == UnitClass.LAND)
					result = 1;
				else
					result = Integer.MAX_VALUE;
				break;
			case SEA :
				if (unitClass == UnitClass.AIR || unitClass == UnitClass.WATER)
					result = 1;
				else
					result = Integer.MAX_VALUE;
				break;
			// Any other terrain, like a class not allowed on land or sea above, gets
			// Integer.MAX_VALUE, which canEnter treats as impassable.
			default :
				result = Integer.MAX_VALUE;
				break;
		}

		return result;
	}

	public boolean canEnter(Terrain terrain)
	{
		return movementCost(terrain) != Integer.MAX_VALUE;
	}

	public void setAttackDamage(UnitType unitType, UnitCombatRule damage)
	{
		this.attackDamage[unitType.getTypeId()] = damage;
	}

	public UnitCombatRule getAttackDamage(UnitType unitType)
	{
		return attackDamage[unitType.getTypeId()];
	}

	public void setDefenseDamage(UnitType unitType, UnitCombatRule damage)
	{
		this.defenseDamage[unitType.getTypeId()] = damage;
	}

	public UnitCombatRule getDefenseDamage(UnitType unitType)
	{
		return defenseDamage[unitType.getTypeId()];
	}

	public boolean isTakeCity()
	{
		return takeCity;
	}

	public void setTakeCity(boolean takeCity)
	{
		this.takeCity = takeCity;
	}

	public UnitCombatRule getCityAttackDamage()
	{
		return cityAttackDamage;
	}

	public void setCityAttackDamage(UnitCombatRule cityAttackDamage)
	{
		this.cityAttackDamage = cityAttackDamage;
	}

	public UnitCombatRule getCityDefenseDamage()
	{
		return cityDefenseDamage;
	}

	public void setCityDefenseDamage(UnitCombatRule cityDefenseDamage)
	{
		this.cityDefenseDamage = cityDefenseDamage;
	}

	public int getLoadCapacity()
	{
		return loadCapacity;
	}

	public void setLoadCapacity(int loadCapacity)
	{
		this.loadCapacity = loadCapacity;
	}

	public void setLoadCost(UnitType unitType, int cost)
	{
		loadCost[unitType.getTypeId()] = cost;
		// canLoad becomes true once any finite cost is set and is never turned back to false, even
		// if that cost is later set to Integer.MAX_VALUE.
		if (cost < Integer.MAX_VALUE)
			canLoad = true;
	}

	public int getLoadCost(UnitType unitType)
	{
		return loadCost[unitType.getTypeId()];
	}

	public boolean canCarryUnits()
	{
		return canLoad;
	}

	public boolean canAttack(UnitType type)
	{
		// A type can attack another only after setAttackDamage has given it a rule for that target
		// type.
		return getAttackDamage(type) != null;
	}

	public boolean isSubmerged()
	{
		return submerged;
	}

	public void setSubmerged(boolean submerged)
	{
		this.submerged = submerged;
	}

	public void setBuildCost(int buildCost)
	{
		this.buildCost = buildCost;
	}

	public void setHitpoints(int hitpoints)
	{
		this.hitpoints = hitpoints;
	}

	public void setMovement(int movement)
	{
		this.movement = movement;
	}

	public void setFuel(int fuel)
	{
		this.fuel = fuel;
	}

	public int getFuelLossOnInactivity()
	{
		return fuelLossOnInactivity;
	}

	public void setFuelLossOnInactivity(int fuelLossOnInactivity)
	{
		this.fuelLossOnInactivity = fuelLossOnInactivity;
	}

	public void setVisualRange(int visualRange)
	{
		this.visualRange = visualRange;
	}

	public void setSonarRange(int sonarRange)
	{
		this.sonarRange = sonarRange;
	}

	public void setAttacks(int attacks)
	{
		this.attacks = attacks;
	}

	public boolean isAir()
	{
		// An AIR class type with fuel 0 passes both terrain checks but is not isAir, while
		// isAirborne is still true for it.
		return movementCost(Terrain.LAND) < Integer.MAX_VALUE && movementCost(Terrain.SEA) < Integer.MAX_VALUE && getFuel() > 0;
	}

	public boolean isLandOnly()
	{
		return movementCost(Terrain.LAND) < Integer.MAX_VALUE && movementCost(Terrain.SEA) == Integer.MAX_VALUE;
	}

	public boolean isSeaOnly()
	{
		return movementCost(Terrain.LAND) == Integer.MAX_VALUE && movementCost(Terrain.SEA) < Integer.MAX_VALUE;
	}

	public boolean canCarry(UnitType unitType)
	{
		// Checks the load cost against the full capacity only, ignoring anything already loaded;
		// Unit.canCarry also counts the current load.
		boolean result = getLoadCost(unitType) <= loadCapacity;
		return result;
	}

	@Override
	public int compareTo(Object other)
	{
		return compareHitpoints((UnitType) other);
	}

	public int compareHitpoints(UnitType other)
	{
		// Example: 10 against 8 hitpoints gives 1, and equal hitpoints give 0.
		return Integer.signum(getHitpoints() - other.getHitpoints());
	}

	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + typeId;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final UnitType other = (UnitType) obj;
		if (typeId != other.typeId)
			return false;
		return true;
	}

	public int getCategory()
	{
		// Categories are 2 for air, 0 for land only, 1 for sea only and -1 for anything else, such
		// as an AIR class type without fuel.
		return isAir() ? 2 : isLandOnly() ? 0 : isSeaOnly() ? 1 : -1;
	}

	public boolean isArmy()
	{
		// These identity checks compare the exact type name, so they match only types constructed
		// with these lowercase names.
		return name.equals("army");
	}

	public boolean isFighter()
	{
		return name.equals("fighter");
	}

	public boolean isTransport()
	{
		return name.equals("transport");
	}

	public boolean isSubmarine()
	{
		return name.equals("submarine");
	}

	public boolean isCarrier()
	{
		return name.equals("carrier");
	}

	public boolean isBattleship()
	{
		return name.equals("battleship");
	}

	/**
	 * Submerged types fire at ships only; the submarine has attack entries against water types
	 * alone and no city attack.
	 */
	public boolean attacksShipsOnly()
	{
		return submerged;
	}

	public boolean isAirborne()
	{
		return unitClass == UnitClass.AIR;
	}

	/**
	 * A submerged unit cannot be reached from the air.
	 */
	public boolean isImmuneToAir()
	{
		return submerged;
	}

	/**
	 * Air units cross land and sea alike, so their paths need no terrain checks.
	 */
	public boolean ignoresTerrain()
	{
		return unitClass == UnitClass.AIR;
	}
}
