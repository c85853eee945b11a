/*
 * Tracks one seat's own units and cities and keeps them in step with the game through applyEvent.
 * applyEvent first passes each EmpireEvent to an anonymous listener, whose handlers update unit
 * stats, sector lists, city membership and transport cargo. It then hands the event to the orders
 * of the units the event names, or of all units when it names none. Each unit is held in unitList,
 * which sets turn order, and in unitsById; a unit on the map is also in the list for its sector.
 * The handlers take a unit out of its sector list when it enters a city or a transport, and put it
 * back when it leaves. Removed units are kept in deadUnits until the next round handler clears
 * them.
 */
package org.fenrenex.games.empire.player;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.fenrenex.games.empire.EmpireConfiguration;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.event.ActionFailed;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.event.EventVisitor;
import org.fenrenex.games.empire.event.NullEventVisitor;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Locatable;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.orders.Orders;
import org.fenrenex.games.empire.player.island.IslandCollection;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldInfo;

public class PlayerAssets implements Serializable {
  private static final long serialVersionUID = 7811678963820746777L;

  /**
   * Set only by the first onCityUpdated event and kept after that, even if that city is later
   * lost.
   */
  private Location center;

  /**
   * Latest round number, taken from onUnitRemoved; it is used as the timestamp for placeUnit and
   * moveUnit.
   */
  private int round;

  private EmpireConfiguration config;

  private WorldInfo worldInfo;

  private int mySeat;

  /**
   * One slot per sector index. A slot is null when its sector holds no units, because
   * removeUnitFromSector nulls lists that become empty, so reads go through getSectorUnits.
   */
  private List<Unit> unitsBySector[];

  private Map<Integer, Unit> unitsById;

  /**
   * Order matters: addUnit puts new units at the front, sendToBack appends, and getFirstActiveUnit
   * scans from the front.
   */
  private List<Unit> unitList;

  /**
   * Units removed by removeUnit, kept by id so later lookups can still resolve them through
   * getDeadUnit.
   */
  private Map<Integer, Unit> deadUnits;

  /**
   * At most one city per sector. getUnitsInSector prefers a city's unit list over the sector list.
   */
  private City[] citiesBySector;

  private List<City> cityList;

  private IslandCollection islands;

  /**
   * Not serialized, so it is rebuilt by initListener after construction and after deserialization.
   */
  private transient EventVisitor listener;

  @SuppressWarnings("unchecked")
  public PlayerAssets(final EmpireConfiguration config,
      final WorldInfo worldInfo, final int mySeat) {
    this.config = config;
    this.worldInfo = worldInfo;
    this.mySeat = mySeat;
    // Both per-sector arrays are sized to the world size, so every Location.getSectorIndex used
    // here must be below it.
    int size = worldInfo.getSize();
    this.unitsBySector = new List[size];
    this.unitsById = new HashMap<Integer, Unit>();
    this.unitList = new ArrayList<Unit>();
    this.deadUnits = new HashMap<Integer, Unit>();
    this.citiesBySector = new City[size];
    this.cityList = new ArrayList<City>();
    this.islands = new IslandCollection(worldInfo, mySeat);

    this.listener = createListener();
    initListener();
  }

  /**
   * Rebuilds only the listener; every other field stays null or zero.
   */
  protected PlayerAssets() {
    initListener();
  }

  /**
   * Default deserialization leaves the transient listener null, and applyEvent would fail without
   * rebuilding it.
   */
  private void readObject(final ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    in.defaultReadObject();
    initListener();
  }

  /**
   * Handlers other than onUnitDestroyed expect the unit ids and city locations they receive to be
   * known; getUnit and getCity return null otherwise.
   */
  private EventVisitor createListener() {
    return new NullEventVisitor() {

      public void onTerrainSeen(final Location location, final Terrain terrain) {
        // Sea squares are not passed on, so islands sees only land and port or city squares.
        if (terrain == Terrain.LAND || terrain.isPortOrCity()) {
          islands.addTerrain(location, terrain);
        }
      }

      // Progress is kept only when the first item is unchanged. For a queue of [A, B], seeing [A,
      // C] keeps progress, while seeing [C] or an empty array resets it to 0.
      public void onUnitsSeen(final Location location, final UnitType[] units) {
        // update the production queue of the given city location
        City city = getCity(location);
        List<UnitType> queue = city.getProductQueue();

        // check if the production item has changed
        if (units.length == 0 || queue.isEmpty()
            || units[0].getTypeId() != queue.get(0).getTypeId()) {
          // reset progress to zero
          city.setProgress(0f);
        }
        // Arrays.asList gives a fixed-size list backed by the event's array.
        city.setProductQueue(Arrays.asList(units));
      }

      public void onUnitSeen(final UnitIntel intel, final Location location,
          final boolean visible, final boolean overwrite) {
        // do nothing
      }

      public void onUnitProduced(final Location location,
          final UnitType unitType, final int unitId) {
        // A new unit starts refreshed and with the full fuel of its type.
        Unit unit = new Unit(unitType, unitId, mySeat);
        unit.refresh();
        unit.setFuelLeft(unitType.getFuel());
        addUnit(unit);

        City city = getCity(location);
        if (city == null) {
          // no city here: place the unit in the sector
          placeUnit(unit, location, round);
        } else {
          // add to list of units in this city
          city.addUnit(unit);
          unit.setCity(city);
          // Production is marked finished with the current round.
          city.finishProduction(getRound());
        }
      }

      public void onUnitRepaired(final int unitId, final int hitpoints) {
        Unit unit = getUnit(unitId);
        unit.setHitpoints(hitpoints);
      }

      public void onUnitPromoted(final int unitId, final int newLevel) {
        Unit unit = getUnit(unitId);
        unit.setLevel(newLevel);
      }

      // Starts a new round: forgets dead units, stores the round number and refreshes every own
      // unit.
      public void onUnitRemoved(final int gameRound) {
        deadUnits.clear();
        round = gameRound;
        for (Unit unit : getUnits()) {
          unit.refresh();
        }
      }

      public void onCityRemoved(final int unitId) {
        Unit unit = getUnit(unitId);
        // The city must be looked up before removeUnitFromSector, because that call clears the
        // unit's location.
        City city = getCity(unit.getLocation());
        removeUnitFromSector(unit);
        city.addUnit(unit);
        unit.setCity(city);
        unit.refuel();
      }

      // Reverse of onCityRemoved: takes the unit out of its city and puts it on the map at the
      // city's square.
      public void onUnitRevealed(final int unitId) {
        Unit unit = getUnit(unitId);
        City city = unit.getCity();
        city.removeUnit(unit);
        unit.setCity(null);
        Location location = city.getLocation();
        placeUnit(unit, location, round);
      }

      // The unit leaves its sector list and is held only as the transport's cargo until it is
      // unloaded.
      public void onUnitLoaded(final int unitId, final int transportId) {
        Unit transport = getUnit(transportId);
        Unit unit = getUnit(unitId);
        removeUnitFromSector(unit);
        transport.loadCargo(unit);
        unit.setTransport(transport);
        unit.refuel();
      }

      public void onUnitUnloaded(final int unitId, final int transportId) {
        Unit unit = getUnit(unitId);

        Unit transport = unit.getTransport();
        assert transport.getId() == transportId;
        transport.unloadCargo(unit);
        unit.setTransport(null);
        // The unloaded unit lands on the transport's current square.
        placeUnit(unit, transport.getLocation(), round);
      }

      public void onUnitsSwapped(final int unitId, final int fuelUsed) {
        Unit unit = getUnit(unitId);
        unit.setFuelLeft(unit.getFuelLeft() - fuelUsed);
      }

      // Either side, or both, may be ours. The attacker takes the defender's damage and loses one
      // move and one attack; the defender takes the attacker's damage. For example, 10 hitpoints
      // and defenderDamage 3 leave 7.
      public void onUnitAttacked(final UnitIntel attacker,
          final UnitIntel defender, final int attackerDamage,
          final int defenderDamage, final boolean retreat) {
        if (attacker.getOwner() == mySeat) {
          Unit unit = getUnit(attacker.getId());
          reduceStamina(unit, defenderDamage);
          unit.setMovesLeft(unit.getMovesLeft() - 1);
          unit.setAttacksLeft(unit.getAttacksLeft() - 1);
        }
        if (defender.getOwner() == mySeat) {
          Unit unit = getUnit(defender.getId());
          reduceStamina(unit, attackerDamage);
        }
      }

      public void onActionFailed(final int unitId,
          final ActionFailed.Reason reason) {
      }

      // Moves drop by fuelUsed, and fuel drops only for units that consume it. The target is the
      // neighbor of the current square. moveUnit does nothing for a unit that is not in a sector
      // list, such as one in a city or on a transport.
      public void onUnitMoved(final int unitId, final Direction direction,
          final int fuelUsed) {
        Unit unit = getUnit(unitId);
        unit.setMovesLeft(unit.getMovesLeft() - fuelUsed);
        if (unit.consumesFuel()) {
          unit.setFuelLeft(unit.getFuelLeft() - fuelUsed);
        }
        Location location = unit.getLocation().neighbor(direction);
        moveUnit(unit, location, round);
      }

      @Override
      public void onUnitDestroyed(final int unitId) {
        Unit unit = getUnit(unitId);
        if (unit != null) {
          PlayerAssets.this.removeUnit(unit);
        }
      }

      // Any known city at the square is dropped. A fresh City is then built only if the new owner
      // is this seat, so queue, progress and units held by the old object are not carried over.
      @Override
      public void onCityUpdated(final Location location, final boolean port,
          final int owner) {
        if (center == null)
          center = location;
        City city = getCity(location);
        if (city != null) {
          removeCity(city);
        }
        if (owner == mySeat) {
          city = new City(location, port);
          city.setOwner(mySeat);
          addCity(city);
        }
      }

      @Override
      public void onResourceLevel(final Location location, float progress) {
        City city = getCity(location);
        city.setProgress(progress);
      }

    };
  }

  private void initListener() {
    listener = createListener();
  }

  public Location getCenter() {
    return center;
  }

  /**
   * The listener runs first, so unit state is already updated when the orders see the event. Ids
   * with no own unit are skipped.
   */
  public void applyEvent(final EmpireEvent event) {
    event.accept(listener);

    int unitIds[] = event.getUnitIds();
    if (unitIds == null || unitIds.length == 0) {
      for (Unit unit : getUnits()) {
        applyEventToUnit(event, unit);
      }
    } else {
      for (int unitId : unitIds) {
        Unit unit = getUnit(unitId);
        if (unit != null) {
          applyEventToUnit(event, unit);
        }
      }
    }
  }

  /**
   * Orders see the event, and once their status is COMPLETED they are removed from the unit.
   */
  private void applyEventToUnit(final EmpireEvent event, final Unit unit) {
    Orders roundOrders = unit.getOrders();
    if (roundOrders != null) {
      roundOrders.accept(event);

      // clear order when completed
      if (unit.getOrderStatus() == OrderStatus.COMPLETED)
        unit.clearOrders();
    }
  }

  public EmpireConfiguration getConfig() {
    return config;
  }

  public WorldInfo getWorldInfo() {
    return worldInfo;
  }

  public int getMySeat() {
    return mySeat;
  }

  public int getRound() {
    return round;
  }

  /**
   * Searches only the sector list, so units held inside a city are not checked.
   */
  public Unit findCarrierAt(final Unit unit, final Location location) {
    List<Unit> units = getUnitsInSectorOf(location);
    return findCarrier(unit, units);
  }

  /**
   * Returns the first unit in list order that is not the unit's current transport, has load
   * capacity and has room: cost plus load must not exceed capacity. With capacity 6 and load 4, a
   * cost of 2 fits and a cost of 3 does not. Returns null if no unit qualifies.
   */
  public Unit findCarrier(final Unit unit, final List<Unit> units) {
    Unit carrier;
    UnitType unitType = unit.getUnitType();
    for (Iterator<Unit> i = units.iterator(); i.hasNext();) {
      Unit ship = i.next();
      if (ship != unit.getTransport()) {
        UnitType shipType = ship.getUnitType();
        int capacity = shipType.getLoadCapacity();
        if (capacity > 0
            && shipType.getLoadCost(unitType) + ship.getLoad() <= capacity) {
          carrier = ship;
          return carrier;
        }
      }
    }
    carrier = null;
    return carrier;
  }

  /**
   * Putting the unit at the front makes a newly produced unit the first checked for orders.
   */
  public void addUnit(final Unit unit) {
    unitList.add(0, unit);
    unitsById.put(unit.getId(), unit);
  }

  /**
   * Detaches the unit from its sector, transport and city in turn, drops it from the lookups, and
   * records it as dead.
   */
  public void removeUnit(final Unit unit) {
    if (isInSector(unit)) {
      removeUnitFromSector(unit);
    }

    Unit transport = unit.getTransport();
    if (transport != null) {
      transport.unloadCargo(unit);
      unit.setTransport(null);
    }

    City city = unit.getCity();
    if (city != null) {
      city.removeUnit(unit);
      unit.setCity(null);
    }

    unitsById.remove(unit.getId());
    unitList.remove(unit);
    deadUnits.put(unit.getId(), unit);
  }

  /**
   * Creates the sector list on first use. The unit is appended without a duplicate check, so the
   * caller must make sure it is not already in a sector list.
   */
  public void placeUnit(final Unit unit, final Location location,
      final int round) {
    int sectorIndex = location.getSectorIndex();
    List<Unit> sector = unitsBySector[sectorIndex];
    if (sector == null) {
      sector = new ArrayList<Unit>();
      unitsBySector[sectorIndex] = sector;
    }
    sector.add(unit);
    unit.moveTo(location, round);
  }

  /**
   * The unit must have a location and be in that sector's list, otherwise the lookup fails.
   * Clearing the location afterwards marks the unit as not on the map.
   */
  public void removeUnitFromSector(final Unit unit) {
    int sectorIndex = unit.getLocation().getSectorIndex();
    List<Unit> sector = unitsBySector[sectorIndex];
    sector.remove(unit);
    if (sector.isEmpty()) {
      unitsBySector[sectorIndex] = null;
    }
    unit.clearLocation();
  }

  /**
   * A null location means the unit is in a city or on a transport.
   */
  private boolean isInSector(final Unit unit) {
    if (unit.getLocation() == null) {
      return false;
    }
    int sectorIndex = unit.getLocation().getSectorIndex();
    List<Unit> sector = unitsBySector[sectorIndex];
    return sector != null && sector.contains(unit);
  }

  /**
   * Units that are not in a sector list keep their state unchanged.
   */
  public void moveUnit(final Unit unit, final Location location,
      final int round) {
    if (isInSector(unit)) {
      removeUnitFromSector(unit);
      placeUnit(unit, location, round);
    }
  }

  public Unit getUnit(final int unitId) {
    return unitsById.get(unitId);
  }

  public Unit getDeadUnit(final int unitId) {
    return deadUnits.get(unitId);
  }

  /**
   * A read-only view of the live list, so it reflects later changes.
   */
  public List<Unit> getUnits() {
    return Collections.unmodifiableList(unitList);
  }

  /**
   * Returns the city's units when the square holds an own city, and otherwise the map units;
   * getUnitsInSectorOf always returns the map units.
   */
  public List<Unit> getUnitsAt(final Location location) {
    return getUnitsInSector(location.getSectorIndex());
  }

  private List<Unit> getUnitsInSector(final int sector) {
    City city = citiesBySector[sector];
    return city != null ? city.getUnits() : getSectorUnits(sector);
  }

  public List<Unit> getUnitsAtCoords(final int x, final int y) {
    return getUnitsInSector(worldInfo.indexOf(x, y));
  }

  public List<Unit> getUnitsInSectorOf(final Location location) {
    return getSectorUnits(location.getSectorIndex());
  }

  /**
   * Returns the live internal list, not a copy, so callers that change it change this object's
   * state.
   */
  private List<Unit> getSectorUnits(final int sectorIndex) {
    List<Unit> sector = unitsBySector[sectorIndex];
    return sector == null ? Collections.<Unit> emptyList() : sector;
  }

  public void addCity(final City city) {
    cityList.add(city);
    Location location = city.getLocation();
    int sectorIndex = location.getSectorIndex();
    citiesBySector[sectorIndex] = city;
  }

  /**
   * Clears the sector slot whatever city is stored there.
   */
  public void removeCity(final City city) {
    cityList.remove(city);
    Location location = city.getLocation();
    int sectorIndex = location.getSectorIndex();
    citiesBySector[sectorIndex] = null;
  }

  public City getCity(final Location location) {
    return citiesBySector[location.getSectorIndex()];
  }

  public List<City> getCities() {
    return Collections.unmodifiableList(cityList);
  }

  /**
   * A city appears once for each given object on its square, so duplicates are possible.
   */
  public List<City> getCitiesAt(final List<? extends Locatable> units) {
    // gather the cities at the given locations
    List<City> result = new ArrayList<City>();
    for (Locatable locatable : units) {
      Location location = locatable.getLocation();
      City city = getCity(location);
      if (city != null)
        result.add(city);
    }
    return result;
  }

  /**
   * Hitpoints are not limited at zero and can go negative.
   */
  private void reduceStamina(final Unit unit, final int damage) {
    unit.setHitpoints(unit.getHitpoints() - damage);
  }

  public IslandCollection getIslands() {
    return islands;
  }

  /**
   * Moves the given unit to the back of the queue for this player.
   * 
   * @param unit
   *          The given unit.
   * @return True if the order of units needed to be changed.
   */
  public boolean sendToBack(final Unit unit) {
    // The unit list must not be empty. For [A, B, C], sending A gives [B, C, A] and returns true;
    // sending C returns false.
    boolean result;
    if (unitList.get(unitList.size() - 1) == unit) {
      result = false;
    } else {
      unitList.remove(unit);
      unitList.add(unit);
      result = true;
    }
    return result;
  }

  /**
   * With [A, B, C] and B as the first unit needing orders, moving C gives [A, C, B]. Nothing
   * changes when the unit is already in front of B, or when no unit needs orders, because
   * indexOf(null) is -1.
   */
  public void moveBeforeActive(final Unit unit) {
    int i = unitList.indexOf(unit);
    Unit firstActive = getFirstActiveUnit();
    int j = unitList.indexOf(firstActive);
    if (j >= 0 && i > j) {
      unitList.remove(unit);
      unitList.add(j, unit);
    }
  }

  /**
   * Returns the first unit in turn order that needs orders, or null if none does.
   */
  public Unit getFirstActiveUnit() {
    Unit result;
    // default = no active unit found
    result = null;
    for (Unit unit : unitList) {
      if (unit.needsOrders()) {
        result = unit;
        break;
      }
    }
    return result;
  }

  public List<Unit> getActiveUnits() {
    List<Unit> result = new ArrayList<Unit>();
    for (Unit unit : unitList) {
      if (unit.needsOrders()) {
        result.add(unit);
      }
    }
    return result;
  }

  /**
   * Compares by id only, so another Unit object with the same id also counts.
   */
  public boolean hasUnit(final Unit unit) {
    Unit testUnit = unitsById.get(unit.getId());
    return testUnit != null;
  }

}
