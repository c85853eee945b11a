/*
 * Holds the live state of one game unit: its type, owner, hitpoints, moves, fuel, attacks,
 * experience, orders and position. A unit is on the map at its own location, inside a city, or
 * carried by a transport, and getLocation checks the transport first, then the city. loadCargo and
 * unloadCargo update the carrier's cargo list, the load total and the carried unit's transport
 * link together. needsOrders combines the order status, the attached orders and the moves left to
 * decide whether the unit wants orders. Equality and hashing use the id alone.
 */
package org.fenrenex.games.empire.unit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.event.EventFormatter;
import org.fenrenex.games.empire.geometry.Locatable;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.orders.Orders;
import org.fenrenex.games.empire.world.Terrain;

/**
 * A game unit.
 */
public class Unit implements Serializable, Comparable, Locatable
{
	private static final long serialVersionUID = 1407821547162593977L;

	/** Unit ID */
	private int id;

	/** The owner */
	private int owner;

	/** The unit type */
	private UnitType unitType;

	/** Hitpoints left */
	private int hitpoints;

	/** Movement left */
	private int movesLeft;

	/** Fuel left */
	private int fuelLeft;

	/** Unit experience */
	private int xp;

	/** Unit level */
	private int level;

	/** Location */
	private Location location;

	/** Last move time. */
	private int lastMove;

	/** Units being carried */
	private List<Unit> cargo;

	/** Carrying unit, if any. NULL otherwise. */
	private Unit transport;

	/** Carried load capacity */
	private int load;

	/** Number of attacks left */
	private int attacksLeft;

	/** Tag of unit. */
	private UnitTag info;

	/** Unit orders */
	private Orders orders;

	/** Orders status */
	private OrderStatus orderStatus;

	/** City the unit is in, if any */
	private City city;

	public Unit(UnitType unitType, int id, int owner)
	{
		this.unitType = unitType;
		this.id = id;
		// The cargo list exists only for types that can carry units. attacksLeft and fuelLeft stay
		// 0 until refresh and refuel are called.
		if (unitType.canCarryUnits())
			cargo = new ArrayList<Unit>();

		this.owner = owner;
		hitpoints = unitType.getHitpoints();
		movesLeft = unitType.getMovement();
	}

	public Unit()
	{
		// only serialization
	}

	/** Checks if unit is on the map. Aircraft in city are not on map. */
	public boolean isOnMap()
	{
		// Carried units and units inside a city count as off the map, even though getLocation
		// still returns a location for them.
		return city == null && transport == null && location != null;
	}

	/** Refresh any per round stats. */
	public void refresh()
	{
		// Fuel and hitpoints are not restored here.
		setMovesLeft(unitType.getMovement());
		setAttacksLeft(unitType.getAttacks());
	}

	public void clearLocation()
	{
		this.location = null;
	}

	public UnitType getUnitType()
	{
		return unitType;
	}

	public int getTypeId()
	{
		return unitType.getTypeId();
	}

	public int getId()
	{
		return id;
	}

	@Override
	public Location getLocation()
	{
		// A transport link takes priority over a city, and either one overrides the unit's own
		// stored location.
		if (transport != null)
			return transport.getLocation();
		else if (city != null)
			return city.getLocation();
		else
			return location;
	}

	/** Move the unit at the given moment. */
	public void moveTo(Location location, int moment)
	{
		assert (location != null);
		this.location = location;
		this.lastMove = moment;
	}

	public int getLastMove()
	{
		return lastMove;
	}

	public int getHitpoints()
	{
		return hitpoints;
	}

	public void setHitpoints(int hitpoints)
	{
		this.hitpoints = hitpoints;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getXp()
	{
		return xp;
	}

	public void setXp(int xp)
	{
		this.xp = xp;
	}

	public int getOwner()
	{
		return owner;
	}

	public int getMovesLeft()
	{
		return movesLeft;
	}

	public void setMovesLeft(int movesLeft)
	{
		this.movesLeft = movesLeft;
	}

	public int getFuelLeft()
	{
		return fuelLeft;
	}

	public void setFuelLeft(int fuelLeft)
	{
		this.fuelLeft = fuelLeft;
	}

	public City getCity()
	{
		return city;
	}

	public void setCity(City city)
	{
		this.city = city;
	}

	public int getLoad()
	{
		return load;
	}

	public void setTransport(Unit transport)
	{
		this.transport = transport;
	}

	public Unit getTransport()
	{
		return transport;
	}

	public void loadCargo(Unit unit)
	{
		// Valid only on a carrier type, since cargo is null otherwise. The load grows by the
		// carrier type's load cost for the cargo's type.
		unit.setTransport(this);
		cargo.add(unit);
		this.load += unitType.getLoadCost(unit.getUnitType());
	}

	public void unloadCargo(Unit unit)
	{
		// Reverses loadCargo, subtracting the same load cost so the total returns to its earlier
		// value.
		unit.setTransport((Unit) null);
		cargo.remove(unit);
		this.load -= unitType.getLoadCost(unit.getUnitType());
	}

	public boolean consumesFuel()
	{
		return unitType.getFuel() > 0;
	}

	public int getAttacksLeft()
	{
		return attacksLeft;
	}

	public void setAttacksLeft(int attacksLeft)
	{
		this.attacksLeft = attacksLeft;
	}

	public int getCargoCount()
	{
		return cargo == null ? 0 : cargo.size();
	}

	/** Returns non modifiable list */
	public List<Unit> getCargo()
	{
		// Callers get a read-only view, or an empty list for non-carriers, rather than null.
		return cargo == null ? Collections.emptyList() : Collections.unmodifiableList(cargo);
	}

	public Orders getOrders()
	{
		return orders;
	}

	public void setOrders(Orders order)
	{
		assert order != null;

		// The old orders are reset before they are replaced, and the status goes back to OK for
		// the new orders.
		if (orders != null)
			orders.reset();

		this.orders = order;
		orderStatus = OrderStatus.OK;
	}

	public void clearOrders()
	{
		// The status is reset only when orders were present.
		if (orders != null)
		{
			orders.reset();
			orders = null;
			orderStatus = OrderStatus.OK;
		}
	}

	public OrderStatus getOrderStatus()
	{
		return orderStatus;
	}

	public void setOrderStatus(OrderStatus orderStatus)
	{
		this.orderStatus = orderStatus;
	}

	public void refuel()
	{
		fuelLeft = unitType.getFuel();
	}

	/**
	 * Compare self to another unit.
	 */
	public int compareStrength(Unit other)
	{
		int result;

		// Type is more important
		result = Integer.signum(unitType.getHitpoints() - other.getUnitType().getHitpoints());

		if (result == 0)
			result = Integer.signum(hitpoints - other.getHitpoints());

		return result;
	}

	public int movementCost(Terrain terrain)
	{
		// Cargo moves with transport
		return transport != null ? 1 : unitType.movementCost(terrain);

	}

	/**
	 * Checks if other unit is of allowed in this carrier.
	 */
	public boolean canCarry(Unit other)
	{
		boolean result = false;

		// A unit is never able to carry itself.
		if (other != this)
		{
			long remainingCapacity = unitType.getLoadCapacity();
			// The sum is computed in long because an unloadable type has load cost
			// Integer.MAX_VALUE. For example, load 2 plus that cost would wrap in int, but in long
			// it stays above the capacity and the result is false.
			long effectiveLoad = (long) load + unitType.getLoadCost(other.getUnitType());
			if (effectiveLoad <= remainingCapacity)
				result = true;
		}
		return result;
	}

	public boolean isAir()
	{
		return unitType.isAir();
	}

	@Override
	public int compareTo(Object other)
	{
		// The natural ordering compares only the types' base hitpoints, unlike compareStrength,
		// which also uses current hitpoints.
		return compareTypeHitpoints((Unit) other);
	}

	public int compareTypeHitpoints(Unit other)
	{
		return unitType.compareHitpoints(other.getUnitType());
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();

		builder.append("unit(");
		builder.append(EventFormatter.formatUnitId(id));

		builder.append('=');

		builder.append(unitType.getName());

		// Each level adds one plus sign after the type name, followed by a slash and the xp.
		for (int i = 0; i < level; ++i)
			builder.append('+');
		builder.append('/');
		builder.append(xp);

		// Prints the stored location field rather than getLocation.
		builder.append("@").append(EventFormatter.formatLocation(location));

		builder.append(",owner=").append(owner);

		builder.append(",hp=").append(hitpoints);

		builder.append(",moves=").append(movesLeft);

		if (unitType.getFuel() > 0)
			builder.append(",fuel=").append(fuelLeft);

		builder.append(",attacks=").append(attacksLeft);

		if (unitType.canCarryUnits())
		{
			builder.append(",cargo=");
			boolean first = true;
			// Cargo ids are joined by slashes, and the load total follows a colon only when it is
			// positive.
			for (Unit u : cargo)
			{
				if (first)
					first = false;
				else
					builder.append('/');

				builder.append(EventFormatter.formatUnitId(u.getId()));
			}

			if (load > 0)
				builder.append(':').append(load);
		}

		builder.append(",status=").append(orderStatus);

		builder.append(",orders=").append(orders);

		builder.append(")");

		return builder.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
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
		final Unit other = (Unit) obj;
		if (id != other.id)
			return false;
		return true;
	}

	public static Unit strongest(List<Unit> units)
	{
		Unit result = null;

		for (Unit u : units)
		{
			// The strict comparison keeps the earliest of equally strong units; an empty list
			// yields null.
			if (result == null || u.compareStrength(result) > 0)
				result = u;
		}

		return result;
	}

	public boolean needsOrders()
	{
		boolean result = false;
		// A DONE status means no orders are needed. If orders are present they decide; otherwise a
		// unit that is not carried and has moves left needs orders.
		if (orderStatus != OrderStatus.DONE)
		{
			if (orders != null)
			{
				result = orders.hasMovesLeft();
			}
			else if (getMovesLeft() != 0 && transport == null)
			{
				result = true;
			}
		}
		return result;
	}
}
