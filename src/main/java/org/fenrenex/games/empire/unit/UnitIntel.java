/*
 * Records what a player knows about a unit: its type, id, owner and last seen location, without
 * the live state that Unit holds. The copy constructor takes all four values from another intel.
 * Equality and hashing use the id alone, while ordering and strongest compare only the base
 * hitpoints of the types.
 */
package org.fenrenex.games.empire.unit;

import java.io.Serializable;
import java.util.List;

import org.fenrenex.games.empire.geometry.Locatable;
import org.fenrenex.games.empire.geometry.Location;

public class UnitIntel implements Serializable, Comparable, Locatable
{
	private static final long serialVersionUID = 6824085190655800362L;

	private UnitType unitType;

	private  int id;
	
	private int owner;

	private Location location;
	
	/**
	 * Location stays null until setLocation is called.
	 */
	public UnitIntel(UnitType unitType, int id, int owner)
	{
		this.unitType = unitType;
		this.id = id;
		this.owner = owner;	
	}

	public UnitIntel(UnitIntel other)
	{
		unitType = other.getUnitType();
		id = other.getId();
		owner = other.getOwner();
		location = other.getLocation();
	}

	public UnitIntel()
	{
		// only for serialization
	}

	public UnitType getUnitType()
	{
		return unitType;
	}

	public int getId()
	{
		return id;
	}
	
	@Override
	public Location getLocation()
	{
		return location;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public int getOwner() {
		return owner;
	}

	@Override
	public int compareTo(Object other)
	{
		return compareTypeTo((UnitIntel) other);
	}

	public int compareTypeTo(UnitIntel other)
	{
		return unitType.compareHitpoints(other.getUnitType());
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UnitIntel[");

		builder.append("type=").append(unitType.getName());
		builder.append(",id=").append(id);
		// The location is appended directly, so an unset location prints as null.
		builder.append("@").append(location);
		builder.append(",owner=").append(owner);
		
		builder.append("]");

		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final UnitIntel other = (UnitIntel) obj;
		if (id != other.id)
			return false;
		return true;
	}

	/** Find strongest according to type hitpoints */
	public static UnitIntel strongest(List<UnitIntel> units)
	{
		UnitIntel result = null;

		for (UnitIntel u : units)
		{
			// The strict comparison keeps the first unit of the highest hitpoint type; an empty
			// list gives null.
			if (result == null || u.getUnitType().compareHitpoints(result.getUnitType()) > 0)
				result = u;
		}

		return result;
	}
}
