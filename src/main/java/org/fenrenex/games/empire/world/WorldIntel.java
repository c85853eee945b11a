/*
 * Holds one player's picture of the world and keeps it current. It stores a terrain map, units
 * seen by sector and by id, ghosts (the last known spot of units that left view), and the cities
 * found so far. Game events arrive through an event visitor built by createListener, and each one
 * maps to one of the public mutators here. That visitor is transient, so both constructors and
 * deserialization rebuild it through init. Each unit or ghost is stored in an id map and also in
 * the list for the sector of its current location, and the mutators keep both copies in step.
 */
package org.fenrenex.games.empire.world;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.games.empire.EmpireConfiguration;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.event.EventVisitor;
import org.fenrenex.games.empire.event.NullEventVisitor;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Locatable;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.unit.UnitWeight;
import org.fenrenex.util.predicate.Predicate;

/**
 * What a player knows about the world: terrain, units, ghosts and cities.
 */
public class WorldIntel implements Serializable {

	private static final long serialVersionUID = -114470521291199397L;

	/**
	 * Transient because it is an anonymous inner object; readObject recreates it after loading.
	 */
	private transient EventVisitor listener;

	private int combatsLost;

	private int combatsWon;

	private WorldInfo worldInfo;

	private EmpireConfiguration config;

	private UnitWeight productivity;

	private WorldMap map;

	/**
	 * Indexed by sector index, with each list created only when the first unit lands in that
	 * sector. A null slot means the sector is empty.
	 */
	private List<UnitIntel>[] sectorUnitIntel;

	private Map<Integer, UnitIntel> unitById;

	public WorldIntel() {
		init();
	}

	public UnitWeight getProductivity() {
		return productivity;
	}

	/**
	 * Turns each event into a state change. Terrain sightings may register cities, a discovered
	 * unit is stored as a copy, and a destroyed unit is dropped both from the visible units and
	 * from the ghosts.
	 */
	EventVisitor createListener() {
		return new NullEventVisitor() {

			@Override
			public void onTerrainSeen(Location location, Terrain terrain) {
				setTerrain(location.getSectorIndex(), terrain);
			}

			@Override
			public void onUnitDestroyed(int unitId) {
				UnitIntel unitIntel = getUnitById(unitId);
				if (unitIntel != null) {
					removeUnit(unitIntel);
				}
				removeGhost(unitId);
			}

			@Override
			public void onUnitFacing(int unitId, Direction direction) {
				UnitIntel unitIntel = getUnitById(unitId);
				// The unit moves one sector in the facing direction, which goes through moveUnit
				// so that the sector lists stay consistent.
				Location newLocation = unitIntel.getLocation().neighbor(direction);
				moveUnit(unitId, newLocation);
			}

			@Override
			public void onUnitDiscovered(UnitIntel unitIntel) {
				putUnit(unitIntel);
			}

			@Override
			public void onUnitDisappeared(int unitId, boolean ghost) {
				// When ghost is true, the unit's last known position is kept as a ghost.
				removeUnit(unitId, ghost);
			}

			@Override
			public void onPlayerEliminated(int arbiterId) {
				// Drops the ghost stored under the given id.
				removeGhost(arbiterId);
			}

			@Override
			public void onCityUpdated(Location location, boolean seen, int playerId) {
				CityIntel city = getCity(location);
				city.setOwner(playerId);
			}

		};
	}

	/**
	 * Every per-sector array gets one slot per sector of the world, and the map starts fully
	 * UNKNOWN.
	 */
	public WorldIntel(WorldInfo worldInfo, EmpireConfiguration config, UnitWeight productivity) {
		this.worldInfo = worldInfo;
		this.config = config;
		this.productivity = productivity;
		this.map = new WorldMap(worldInfo);
		int size = worldInfo.getSize();
		this.sectorUnitIntel = new List[size];
		unitById = new HashMap<Integer, UnitIntel>();
		this.sectorGhostIntel = new List[size];
		ghostById = new HashMap<Integer, UnitIntel>();
		this.cityList = new ArrayList<CityIntel>();
		this.citiesByLocation = new HashMap<Location, CityIntel>();
		init();
	}

	/**
	 * Restores the fields, then rebuilds the transient listener, which default deserialization
	 * leaves null.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		init();
	}

	private void init() {
		listener = createListener();
	}

	public WorldInfo getWorldInfo() {
		return worldInfo;
	}

	public WorldMap getMap() {
		return map;
	}

	/**
	 * Whether we know anything about given sector.
	 */
	public boolean isKnown(Location location) {
		// A sector is known once any terrain other than UNKNOWN has been recorded for it.
		return map.getTerrain(location) != Terrain.UNKNOWN;
	}

	public boolean isKnown(int sectorIndex) {
		return map.getTerrain(sectorIndex) != Terrain.UNKNOWN;

	}

	public void setTerrain(int sectorIndex, Terrain terrain) {
		map.setTerrain(sectorIndex, terrain);
		// The first call with city or port terrain for a sector appends a new CityIntel. Seeing
		// the same sector again keeps the existing entry.
		if (terrain.isPortOrCity()) {
			Location location = new Location(worldInfo, sectorIndex);
			if (citiesByLocation.containsKey(location))
				return;
			// The port flag comes straight from the terrain, so a sector first seen as CITY makes
			// a non-port entry.
			CityIntel cityIntel = new CityIntel(location, terrain == Terrain.PORT);
			cityList.add(cityIntel);
			citiesByLocation.put(location, cityIntel);
		}
	}

	public List<UnitIntel> getUnitsAt(Location location) {
		return getUnitsInSector(location.getSectorIndex());
	}

	/**
	 * Gets units in the eight sectors surrounding the given one.
	 */
	public List<UnitIntel> getUnitsAt(Locatable locatable) {
		// Checks the eight neighbors in turn, and indexOf wraps any that fall off the edge. Units
		// on the center sector itself are not included.
		List<UnitIntel> result = new ArrayList<UnitIntel>();
		Location location = locatable.getLocation();
		int x = location.getX();
		int y = location.getY();
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				if (dx != 0 || dy != 0) {
					result.addAll(getUnitsAt(x + dx, y + dy));
				}
			}
		}
		return result;
	}

	public List<UnitIntel> getUnitsAt(int x, int y) {
		int sectorIndex = worldInfo.indexOf(x, y);
		return getUnitsInSector(sectorIndex);
	}

	/**
	 * Whether there are units at given sector.
	 */
	public boolean hasUnitsAt(int x, int y) {
		int sectorIndex = worldInfo.indexOf(x, y);
		return sectorUnitIntel[sectorIndex] != null && !sectorUnitIntel[sectorIndex].isEmpty();
	}

	private List<UnitIntel> getUnitsInSector(int sectorIndex) {
		List<UnitIntel> units = sectorUnitIntel[sectorIndex];
		// Returns the stored list itself, so callers see later changes to it; an empty sector
		// yields an immutable empty list.
		return units == null ? Collections.emptyList() : units;
	}

	public UnitIntel getUnitById(int id) {
		return unitById.get(id);
	}

	public UnitIntel getUnitAt(Location location, int unitId) {
		// Searches only the sector the location names, so a unit whose stored location differs is
		// not found.
		List<UnitIntel> list = sectorUnitIntel[location.getSectorIndex()];
		if (list != null) {
			for (UnitIntel unitIntel : list) {
				if (unitIntel.getId() == unitId)
					return unitIntel;
			}
		}
		return null;
	}

	/**
	 * A weaker type of addUnit that copies intel instead of storing the
	 * reference, and removes ghosts.
	 */
	public void putUnit(UnitIntel unitIntel) {
		// The copy keeps later changes to the caller's object out of this intel. A ghost with the
		// same id is dropped because the unit is now visible again.
		addUnit(new UnitIntel(unitIntel));
		removeGhost(unitIntel.getId());
	}

	public void removeUnit(int unitId, boolean ghost) {
		UnitIntel unitIntel = getUnitById(unitId);
		// The unit must currently be tracked. The same object then becomes the ghost, so the ghost
		// keeps its last seen location.
		assert unitIntel != null;
		removeUnit(unitIntel);
		if (ghost) {
			addGhost(unitIntel);
		}
	}

	/**
	 * Adds given unit, making no assumptions whether it already exists.
	 */
	public void addUnit(UnitIntel unitIntel) {
		// A second add with the same id replaces the map entry and the earlier sector list entry.
		UnitIntel old = unitById.put(unitIntel.getId(), unitIntel);
		// The old entry is found by the sector of its own location, so a unit that moved between
		// two adds leaves no stale copy behind.
		if (old != null && sectorUnitIntel[old.getLocation().getSectorIndex()] != null) {
			sectorUnitIntel[old.getLocation().getSectorIndex()].remove(old);
		}
		int sectorIndex = unitIntel.getLocation().getSectorIndex();
		List<UnitIntel> units = sectorUnitIntel[sectorIndex];
		if (units == null) {
			units = new ArrayList<UnitIntel>();
			sectorUnitIntel[sectorIndex] = units;
		}
		units.add(unitIntel);
	}

	/**
	 * Ghosts use the same pair of structures as the visible units: an id map plus per-sector lists
	 * that are created only when needed.
	 */
	private Map<Integer, UnitIntel> ghostById;

	private List<UnitIntel>[] sectorGhostIntel;

	/**
	 * Cities in the order they were first seen; citiesByLocation indexes the same objects for
	 * lookup.
	 */
	private List<CityIntel> cityList;

	private Map<Location, CityIntel> citiesByLocation;

	/**
	 * Adds a "ghost" entry pointing to the old intel.
	 */
	public void addGhost(UnitIntel unitIntel) {
		// A ghost added under an existing id replaces the map entry, but the earlier object stays
		// in its sector list.
		ghostById.put(unitIntel.getId(), unitIntel);
		int sectorIndex = unitIntel.getLocation().getSectorIndex();
		List<UnitIntel> ghosts = sectorGhostIntel[sectorIndex];
		if (ghosts == null) {
			ghosts = new ArrayList<UnitIntel>();
			sectorGhostIntel[sectorIndex] = ghosts;
		}
		ghosts.add(unitIntel);
	}

	/**
	 * removes given unit completely, no ghosts.
	 */
	public void removeUnit(UnitIntel unitIntel) {
		// Finds the list through the unit's current location, so the location must not have
		// changed since the unit was added; moveUnit relies on this.
		unitById.remove(unitIntel.getId());
		int sectorIndex = unitIntel.getLocation().getSectorIndex();
		sectorUnitIntel[sectorIndex].remove(unitIntel);
	}

	public void removeGhost(int id) {
		UnitIntel unitIntel = ghostById.remove(id);
		if (unitIntel != null) {
			int sectorIndex = unitIntel.getLocation().getSectorIndex();
			sectorGhostIntel[sectorIndex].remove(unitIntel);
		}
	}

	/**
	 * Moves unit to a new location.
	 */
	public void moveUnit(int unitId, Location newLocation) {
		UnitIntel unitIntel = unitById.get(unitId);
		// The unit must be removed before its location changes, and added back after, or it would
		// be looked for in the wrong sector list.
		removeUnit(unitIntel);
		unitIntel.setLocation(newLocation);
		addUnit(unitIntel);
	}

	/**
	 * Clears all intel.
	 */
	public void clear() {
		// Resets the map and forgets every unit, ghost, city and combat count. The world size,
		// configuration and productivity stay as they were.
		map.fill(Terrain.UNKNOWN);
		int sectorCount = worldInfo.getSize();
		unitById.clear();
		ghostById.clear();
		// The loop walks over sector indices, not rows.
		for (int y = 0; y < sectorCount; y++) {
			sectorUnitIntel[y] = null;
			sectorGhostIntel[y] = null;
		}
		cityList.clear();
		citiesByLocation.clear();
		combatsWon = 0;
		combatsLost = 0;
	}

	public CityIntel getCity(Location location) {
		return citiesByLocation.get(location);
	}

	public List<CityIntel> getCities(Predicate<CityIntel> filter) {
		List<CityIntel> result = new ArrayList<CityIntel>();
		for (CityIntel cityIntel : cityList) {
			if (filter.test(cityIntel))
				result.add(cityIntel);
		}
		return result;
	}

	public Collection<UnitIntel> getUnits() {
		// A live view of the id map's values, so it reflects later adds and removes.
		return unitById.values();
	}

	public List<UnitType> getBuildableUnitTypes(City city) {

		// A port city gets the configuration's own list. Any other city gets a new list that
		// leaves out sea-only types.
		List<UnitType> result = config.getUnitTypes();
		if (!city.isPort()) {
			result = new ArrayList<UnitType>();
			for (UnitType unitType : config.getUnitTypes()) {
				if (!unitType.isSeaOnly())
					result.add(unitType);
			}
		}
		return result;
	}

	public int getCombatsWon() {
		return combatsWon;
	}

	public int getCombatsLost() {
		return combatsLost;
	}

	public void setCombatsWon(int combatsWon) {
		this.combatsWon = combatsWon;
	}

	public void setCombatsLost(int combatsLost) {
		this.combatsLost = combatsLost;
	}

	public List<UnitIntel> getGhostsInSector(int sectorIndex) {
		List<UnitIntel> units = sectorGhostIntel[sectorIndex];
		return units == null ? Collections.<UnitIntel> emptyList() : units;
	}

	public Collection<UnitIntel> getGhosts() {
		return ghostById.values();
	}

}
