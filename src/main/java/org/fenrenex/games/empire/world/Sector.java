/*
 * Holds what occupies one map cell: at most one city and a list of units, with the location kept
 * for toString. World drops a sector from its array once isEmpty reports true.
 */
package org.fenrenex.games.empire.world;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.unit.Unit;

public class Sector implements Serializable {
    private static final long serialVersionUID = 1781101071482238712L;

    private City city;

    private Location location;

    private List<Unit> units;

    public Sector(Location location) {
        this.location = location;
        this.units = new ArrayList<Unit>();
    }

    public Sector() {
    }

    public boolean isEmpty() {
        // A sector counts as empty only when it has no units and no city, so a sector holding a
        // city alone stays.
        return units.isEmpty() && (city == null);
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public List<Unit> getUnits() {
        // Returns a new list, so callers can change it without affecting the sector; changes go
        // through addUnit and removeUnit.
        return new ArrayList<Unit>(units);
    }

    public void addUnit(Unit unit) {
        units.add(unit);
    }

    public boolean removeUnit(Unit unit) {
        // Returns false if the unit was not here, and World turns that into a RuntimeException.
        return units.remove(unit);
    }

    public boolean containsUnit(Unit unit) {
        return units.contains(unit);
    }

    @Override
    public String toString() {
        return "Sector[" + location + ",city=" + city + ",units=" + units + "]";
    }
}
