package org.fenrenex.games.empire.world;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.unit.Unit;

/**
 * Holds the map, the sectors, and all units. The sectors array is indexed by sector index, and
 * null means no city and no units.
 */
public class World implements Serializable {
    private static final long serialVersionUID = 623358031573821778L;

    public static final Object MARKER = new Integer(1);

    /** Highest unit id added so far */
    private int maxUnitId;

    /** Game parameters */
    private WorldInfo worldInfo;

    private int seatCount;

    /** The terrain map */
    private WorldMap map;

    /** Sectors .. maybe this should be a sparse array */
    private Sector[] sectors;

    /** All the cities in the world */
    private List<City> cities;

    /** The units indexed by ID */
    private Map<Integer, Unit> units;

    /**
     * One unit list per seat. Unit owners must lie in 0..seatCount-1.
     */
    private List<Unit>[] playerUnits;

    /** The visibility matrix of all players */
    private WorldMatrix[] visibilityMatrix;

    /** The sonar matrix of all players */
    private WorldMatrix[] sonarMatrix;

    /** Number of cities per seat */
    private int[] cityCount;

    /** Annotations on a unit, indexed by unit id */
    private Map<Integer, Object> unitAnnotations;

    public World(WorldInfo worldInfo, int seatCount) {
        this.worldInfo = worldInfo;
        this.seatCount = seatCount;
        this.map = new WorldMap(worldInfo);
        this.sectors = new Sector[worldInfo.getSize()];
        this.cities = new ArrayList<City>();
        this.units = new HashMap<Integer, Unit>();
        this.playerUnits = new List[seatCount];
        this.visibilityMatrix = new WorldMatrix[seatCount];
        this.sonarMatrix = new WorldMatrix[seatCount];
        for (int i = 0; i < seatCount; i++) {
            playerUnits[i] = new ArrayList<Unit>();
            visibilityMatrix[i] = new WorldMatrix(worldInfo);
            sonarMatrix[i] = new WorldMatrix(worldInfo);
        }
        this.cityCount = new int[seatCount];
        this.unitAnnotations = new HashMap<Integer, Object>();
    }

    /**
     * Leaves every field null, so only the other constructor gives a usable world.
     */
    public World() {
    }

    /*
     * << Accessing >>
     */

    public WorldInfo getWorldInfo() {
        return worldInfo;
    }

    public WorldMap getMap() {
        return map;
    }

    public WorldMatrix getVisibilityMatrix(int seat) {
        return visibilityMatrix[seat];
    }

    public WorldMatrix getSonarMatrix(int seat) {
        return sonarMatrix[seat];
    }

    /*
     * << Loading >>
     */

    /** Copy a terrain map, create the cities etc. */
    public void loadMap(WorldMap map) {
        // Every sector is rebuilt below. Only city and port sites get a sector afterwards.
        cities.clear();
        units.clear();
        this.map.copyFrom(map);

        // And create all the cities
        int size = worldInfo.getSize();
        for (int i = 0; i < size; i++) {
            sectors[i] = null;
            int x = worldInfo.columnOf(i);
            int y = worldInfo.rowOf(i);
            Terrain terrain = map.getTerrain(x, y);
            if (terrain.isPortOrCity()) {
                Location location = new Location(worldInfo, i);
                // Port status is read from the copied map, not from the argument.
                boolean port = this.map.isPort(x, y);
                City city = new City(location, port);
                cities.add(city);

                Sector sector = new Sector(location);
                sector.setCity(city);
                sectors[i] = sector;
            }
        }

        // Reset the matrices
        for (int i = 0; i < visibilityMatrix.length; i++) {
            visibilityMatrix[i].fill(0);
            sonarMatrix[i].fill(0);
            cityCount[i] = 0;
            playerUnits[i].clear();
        }
    }

    /*
     * << Managing units and sectors >>
     */

    private Sector sectorAt(Location location) {
        return sectors[location.getSectorIndex()];
    }

    private Sector sectorAtIndex(int i) {
        return sectors[i];
    }

    private Sector getOrCreateSector(Location location) {
        int index = location.getSectorIndex();
        Sector sector = sectors[index];
        if (sector == null) {
            sector = new Sector(location);
            sectors[index] = sector;
        }
        return sector;
    }

    /** Get the city at a given location */
    public City getCityAt(Location location) {
        return getCityAtIndex(location.getSectorIndex());
    }

    /** Get the city at a given sector index */
    public City getCityAtIndex(int sectorIndex) {
        Sector sector = sectorAtIndex(sectorIndex);
        return sector == null ? null : sector.getCity();
    }

    /** Get all the cities */
    public List<City> getCities() {
        return Collections.unmodifiableList(cities);
    }

    /** Get all units at the location - may be empty, but not <code>null</code> */
    public List<Unit> getUnitsAt(Location location) {
        Sector sector = sectorAt(location);
        // A sector that does not exist gives an immutable empty list. An existing sector gives a
        // copy of its units.
        return sector == null ? Collections.emptyList() : sector.getUnits();
    }

    /**
     * Get all units at the sector index - may be empty, but not
     * <code>null</code>
     */
    public List<Unit> getUnitsAtIndex(int sectorIndex) {
        Sector sector = sectorAtIndex(sectorIndex);
        return sector == null ? Collections.emptyList() : sector.getUnits();
    }

    /** Get all units of a seat, may return an empty list, but not <code>null</code> */
    public List<Unit> getPlayerUnits(int seat) {
        // Read-only view, so seat lists change only through addUnit and removeUnit.
        return Collections.unmodifiableList(playerUnits[seat]);
    }

    /** Get the unit by unit-Id */
    public Unit getUnit(int unitId) {
        return units.get(unitId);
    }

    public boolean containsUnit(Unit unit) {
        return units.containsKey(unit.getId());
    }

    public int getMaxUnitId() {
        return maxUnitId;
    }

    /** Add a unit */
    public void addUnit(Unit unit) {
        // Registers the unit and clears its location, but does not place it. placeUnit must follow
        // once a location is set.
        assert !units.containsKey(unit.getId());
        maxUnitId = Math.max(maxUnitId, unit.getId());
        unit.clearLocation();
        units.put(unit.getId(), unit);
        playerUnits[unit.getOwner()].add(unit);
    }

    /** Place a unit in its sector */
    public void placeUnit(Unit unit) {
        // The unit's location must be set before this call.
        getOrCreateSector(unit.getLocation()).addUnit(unit);
    }

    /** Remove a unit from its sector */
    public void removeUnitFromSector(Unit unit) {
        int index = unit.getLocation().getSectorIndex();
        Sector sector = sectors[index];
        // The unit must be in the sector for its current location, or this throws.
        if (!sector.removeUnit(unit)) {
            throw new RuntimeException("Destroying non-existing unit?");
        }
        // Emptied sectors are dropped so the array stays sparse. City sectors are never dropped.
        if (sector.isEmpty()) {
            sectors[index] = null;
        }
    }

    /** Does a unit exist in its sector? */
    public boolean isUnitInSector(Unit unit) {
        boolean found = false;
        // A unit without a location is never in a sector.
        if (unit.getLocation() != null) {
            int index = unit.getLocation().getSectorIndex();
            Sector sector = sectors[index];
            if (sector != null) {
                found = sector.containsUnit(unit);
            }
        }
        return found;
    }

    /** Remove a unit from the simulation */
    public void removeUnit(Unit unit) {
        // Only units actually placed are taken out of a sector, so this also works for units added
        // but not yet placed.
        if (isUnitInSector(unit)) {
            removeUnitFromSector(unit);
        }

        Unit removed = units.remove(unit.getId());
        assert unit == removed;

        playerUnits[unit.getOwner()].remove(unit);

        // Remove from a city as well
        City city = unit.getCity();
        if (city != null) {
            city.removeUnit(unit);
            unit.setCity((City)null);
        }
    }

    /** Move a unit to another sector */
    public void moveUnit(Unit unit, Location location, int movementCost) {
        // The old index is taken before moveTo changes the unit's location.
        int index = unit.getLocation().getSectorIndex();
        Sector sector = sectors[index];
        if (!sector.removeUnit(unit)) {
            throw new RuntimeException("Moving non-existing unit?");
        }

        Sector newSector = getOrCreateSector(location);
        newSector.addUnit(unit);

        // The empty check runs after the add, so a move within the same sector does not null it
        // out.
        if (sector.isEmpty()) {
            sectors[index] = null;
        }

        // The location is updated last, after both sectors have been adjusted.
        unit.moveTo(location, movementCost);
    }

    /** Set and get city counts */
    public int getCityCount(int seat) {
        return cityCount[seat];
    }

    public void setCityCount(int seat, int count) {
        cityCount[seat] = count;
    }

    /** Unit annotations */
    public void setUnitAnnotation(int unitId, Object o) {
        unitAnnotations.put(unitId, o);
    }

    public Object getUnitAnnotation(int unitId) {
        return unitAnnotations.get(unitId);
    }
}
