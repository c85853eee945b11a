/*
 * Joins what a player has seen of the world (WorldIntel: map, other units, city sightings) with
 * its own PlayerAssets and serves both through PlayerIntelView. Most methods delegate, and events
 * go straight to the assets. Added here are rough reachability and fuel checks for moves, returns
 * and planned paths. The transient SeatRules helper is built from the assets' configuration and
 * rebuilt after deserialization. The no-arg constructor leaves it null because it has no assets.
 */
package org.fenrenex.games.empire.player;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.fenrenex.games.empire.EmpireConfiguration;
import org.fenrenex.games.empire.SeatRules;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.geometry.Locatable;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Rectangle;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.player.island.IslandCollection;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.util.predicates.IsCarriedBy;
import org.fenrenex.games.empire.world.EnemyTracker;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.games.empire.world.WorldIntel;
import org.fenrenex.games.empire.world.WorldMap;
import org.fenrenex.util.RandomGenerator;
import org.fenrenex.util.predicate.Predicate;

public class PlayerIntel implements Serializable, PlayerIntelView {

  private static final long serialVersionUID = 308026098050210436L;

  /**
   * Not serialized; initHelper rebuilds it whenever assets is present.
   */
  private transient SeatRules intelHelper;

  /**
   * Set only through setRandom; the constructors leave it null.
   */
  private RandomGenerator rand;

  private WorldIntel intel;

  private PlayerAssets assets;

  private EnemyTracker enemyTracker;

  public PlayerIntel(final WorldIntel intel,
      final PlayerAssets assets,
      final EnemyTracker enemyTracker) {
    this.intel = intel;
    this.assets = assets;
    this.enemyTracker = enemyTracker;
    initHelper();
  }

  public PlayerIntel() {
    initHelper();
  }

  private void readObject(final ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    in.defaultReadObject();
    initHelper();
  }

  private void initHelper() {
    if (assets != null) {
      intelHelper = new SeatRules(assets.getConfig(), this);
    }
  }

  public void setRandom(RandomGenerator rand) {
    this.rand = rand;
  }

  public WorldIntel getWorldIntel() {
    return intel;
  }

  public SeatRules getHelper() {
    return intelHelper;
  }

  public RandomGenerator getRandom() {
    return rand;
  }

  public void applyEvent(final EmpireEvent event) {
    assets.applyEvent(event);
  }

  @Override
  public Terrain getTerrain(final Location location) {
    return intel.getMap().getTerrain(location);
  }

  public Terrain getTerrainAt(final int x, final int y) {
    return intel.getMap().getTerrain(x, y);
  }

  public Collection<UnitIntel> getAllUnitIntels() {
    return intel.getUnits();
  }

  @Override
  public List<UnitIntel> getUnitIntels(Location location) {
    return intel.getUnitsAt(location);
  }

  @Override
  public UnitIntel getUnitIntel(final int unitId) {
    return intel.getUnitById(unitId);
  }

  public List<UnitIntel> getUnitIntelsAt(
      final Locatable locationLookup) {
    return intel.getUnitsAt(locationLookup);
  }

  @Override
  public CityIntel getCityIntel(Location location) {
    return intel.getCity(location);
  }

  public List<CityIntel> getCityIntels(Predicate<CityIntel> predicate) {
    return intel.getCities(predicate);
  }

  @Override
  public EmpireConfiguration getConfig() {
    return assets.getConfig();
  }

  @Override
  public int getMySeat() {
    return assets.getMySeat();
  }

  public WorldInfo getWorldInfo() {
    return assets.getWorldInfo();
  }

  @Override
  public City getCity(final Location location) {
    return assets.getCity(location);
  }

  public List<City> getCities() {
    return assets.getCities();
  }

  /**
   * Units in an own city are returned instead of map units, whereas getUnitsAt returns only the
   * sector's map units.
   */
  public List<Unit> getOwnUnitsAt(final Location location) {
    return assets.getUnitsAt(location);
  }

  public List<Unit> getOwnUnitsAtCoords(final int x, final int y) {
    return assets.getUnitsAtCoords(x, y);
  }

  @Override
  public List<Unit> getUnitsAt(final Location location) {
    return assets.getUnitsInSectorOf(location);
  }

  public Unit getOwnUnit(final int unitId) {
    return assets.getUnit(unitId);
  }

  public List<Unit> getOwnUnits() {
    return assets.getUnits();
  }

  /**
   * The cheap bounding-box test runs before the land test. Units aboard transports are left out.
   */
  public List<Unit> getUnitsOnIsland(Island island) {
    List<Unit> result = new ArrayList<Unit>();
    Rectangle bb = island.getBoundingBox();
    for (Unit unit : getOwnUnits()) {
      Location location = unit.getLocation();
      if (bb.contains(location) && island.isLand(location)
          && unit.getTransport() == null)
        result.add(unit);
    }
    return result;
  }

  public int getCurrentRound() {
    return assets.getRound();
  }

  public IslandCollection getIslands() {
    return assets.getIslands();
  }

  public Unit getFirstActiveUnit() {
    return assets.getFirstActiveUnit();
  }

  public List<Unit> getActiveUnits() {
    return assets.getActiveUnits();
  }

  public Unit getDeadUnit(final int unitId) {
    return assets.getDeadUnit(unitId);
  }

  public List<City> getCitiesAt(final List<? extends Locatable> units) {
    return assets.getCitiesAt(units);
  }

  public boolean sendToBack(final Unit unit) {
    return assets.sendToBack(unit);
  }

  public void moveBeforeActive(final Unit unit) {
    assets.moveBeforeActive(unit);
  }

  public boolean hasUnit(final Unit unit) {
    return assets.hasUnit(unit);
  }

  public Location getCenter() {
    return assets.getCenter();
  }

  public Unit findCarrier(final Unit unit,
      final Location location) {
    return assets.findCarrierAt(unit, location);
  }

  public WorldMap getWorldMap() {
    return intel.getMap();
  }

  public List<UnitType> getUnitTypesFor(final City city) {
    return intel.getBuildableUnitTypes(city);
  }

  /**
   * A rough reachability test with no path search. Land units need to be off transports, on the
   * same island, and a port or city square must hold a city known to the assets. Sea units need
   * sea or such a city. Air units compare distance with range. From a transport the range is
   * fuel/2 minus the transport's movement, so fuel 20 and movement 3 give 7. Unit types of none of
   * these kinds pass.
   */
  public boolean canMoveTo(final Unit unit,
      final Location location) {
    boolean result;
    if (location.equals(unit.getLocation())) {
      result = false; // not moving anywhere
    } else {
      result = true;
      UnitType unitType = unit.getUnitType();
      Unit transport = unit.getTransport();
      City city = unit.getCity();
      if (unitType.isLandOnly()) {
        if (transport != null) {
          result = false;
        } else {
          IslandCollection islands = getIslands();
          Island island = islands.getIslandAt(unit.getLocation());
          if (islands.getIslandAt(location) != island
              || (getTerrain(location).isPortOrCity() && getCity(location) == null)) {
            result = false; // island has no path or city at location unknown
          }
        }
      } else if (unitType.isSeaOnly()) {
        Terrain terrain = getTerrain(location);
        if (terrain != Terrain.SEA
            && (!terrain.isPortOrCity() || getCity(location) == null)) {
          result = false; // no path
        }
      } else if (unitType.isAir()) {
        int distance = unit.getLocation().distance(location);
        int range;
        if (transport != null) {
          UnitType transportType = transport.getUnitType();
          range = unitType.getFuel() / 2 - transportType.getMovement();
        } else if (city != null) {
          range = getCity(location) != null ? unitType.getFuel() : unitType
              .getFuel() / 2; // does not account for stops on the way
        } else {
          // An air unit that is neither in a city nor on a transport is treated as unable to move.
          return false; // cannot move anywhere
        }
        if (distance > range) {
          result = false; // out of range
        }
      }
    }
    return result;
  }

  /**
   * Checks the eight surrounding coordinates, not the square itself, and returns true at the first
   * one holding known units.
   */
  public boolean isAdjacentToKnown(final Location location) {
    boolean result = true;
    int x = location.getX();
    int y = location.getY();
    for (int x1 = -1; x1 <= 1; ++x1) {
      for (int y1 = -1; y1 <= 1; ++y1) {
        if (x1 != 0 || y1 != 0)
          if (intel.hasUnitsAt(x + x1, y + y1)) {
            return result;
          }
      }
    }
    return false;
  }

  /**
   * Units aboard transports are never stranded, and types with no fuel count as stranded.
   * Otherwise the unit is stranded if neither the nearest own city nor the nearest unit matching
   * IsCarriedBy is within fuel left. With fuelLeft 5, a city 7 away and a carrier 4 away, the
   * result is false.
   */
  public boolean cannotReturnToCity(final Unit unit) {
    boolean result;
    if (unit.getTransport() != null) {
      result = false;
    } else {
      UnitType unitType = unit.getUnitType();
      int range = unitType.getFuel();
      if (range > 0) {
        int fuelLeft = unit.getFuelLeft();
        Location location = unit.getLocation();
        City city = OrderPathHelper
            .findNearest(getCities(), location, null);
        int distance = city == null ? Integer.MAX_VALUE : location.distance(city.getLocation());
        if (distance <= fuelLeft) {
          result = false;
        } else {
          Unit carrier = OrderPathHelper.findNearestMatching(getOwnUnits(),
              location, new IsCarriedBy(unit));
          result = carrier == null || location.distance(carrier.getLocation()) > fuelLeft;
        }
      } else {
        result = true;
      }
    }
    return result;
  }

  /**
   * Walks the path with a counter that starts at fuelLeft + 1, loses one per step and refills to
   * full fuel at an own city or a carrier. Reaching 0 means failure: with fuelLeft 2 and no
   * refills, the third location fails. Types with no fuel always pass.
   */
  public boolean cannotFollowPath(final Unit unit,
      final PlannedPath plannedPath) {
    boolean result;
    if (unit.getTransport() != null) {
      result = false;
    } else {
      UnitType unitType = unit.getUnitType();
      int range = unitType.getFuel();
      if (range > 0) { // air units
        int turnPart = unit.getFuelLeft() + 1;
        for (Iterator iterator = plannedPath.getLocations().iterator(); iterator
            .hasNext();) {
          Location location = (Location) iterator.next();
          --turnPart;
          if (getCity(location) != null) {
            turnPart = unitType.getFuel();
          } else if (findCarrier(unit, location) != null) {
            turnPart = unitType.getFuel();
          }
          if (turnPart == 0) {
            result = true;
            return result;
          }
        }

        // After the walk, the remaining counter must also reach a city or carrier from the path's
        // end.
        Location location = plannedPath.getEnd();
        City city = OrderPathHelper
            .findNearest(getCities(), location, null);
        int distance = city == null ? Integer.MAX_VALUE : location.distance(city.getLocation());
        if (distance <= turnPart) {
          result = false;
        } else {
          Unit carrier = OrderPathHelper.findNearestMatching(getOwnUnits(),
              location, new IsCarriedBy(unit));
          result = carrier == null || location.distance(carrier.getLocation()) > turnPart;
        }
      } else {
        result = false;
      }
    }
    return result;
  }

  /**
   * Returns the world intel's ghost units.
   */
  public Collection<UnitIntel> getVisibleUnitIntels() {
    return intel.getGhosts();
  }
}
