/*
 * Keeps a fighter exploring from a city it owns as its base. Each turn it looks for an unexplored
 * sector within half a fighter's fuel of its position. If the out-and-back trip fits in its moves
 * and fuel, it flies there; otherwise it stays at or returns to the base. The base is replaced
 * when there is none, when it has been lost, or when there is nothing left to explore from it. The
 * order completes when no other city offers anything to survey.
 */
package org.fenrenex.games.empire.robot.orders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenrenex.games.empire.ClassicEmpire;
import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.event.EventFormatter;
import org.fenrenex.games.empire.geometry.CityDistanceComparator;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.orders.AbstractUnitOrders;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.util.predicates.MinimumAdjacencyCount;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.util.predicate.Predicate;

public class FighterSurveyOrders extends AbstractUnitOrders {

    private static final long serialVersionUID = 598737440535016124L;

    /**
     * Null until a base is assigned; moveToNewBase replaces it.
     */
    private Location baseCity;

    public FighterSurveyOrders(PlayerIntel intel, Unit unit, Location baseCity) {
        super(intel, unit);
        this.baseCity = baseCity;
    }

    public FighterSurveyOrders() {
    }

    @Override
    public OrderStatus execute(UnitOrders orders) {
        PlayerIntel intel = getIntel();
        Unit unit = getUnit();
        if (unit.getMovesLeft() == 0)
            return OrderStatus.DONE;

        // A fighter in a city with 3 or fewer moves left stays put instead of starting a trip.
        if (unit.getCity() != null && unit.getMovesLeft() <= 3) {
            return OrderStatus.DONE;
        }

        Location location = unit.getLocation();
        if (baseCity == null) {
            return moveToNewBase(orders);
        }

        // An enemy-owned base cannot refuel the fighter, so a new one is chosen.
        if (intel.getCityIntel(baseCity).getOwner() != intel.getMySeat()) {
            // we have lost this base
            return moveToNewBase(orders);
        }

        // check if there is an unexplored area within range
        Location target = findSurveyLocation(intel, unit.getLocation());
        if (target == null) {
            // there is nothing to explore, base obsolete
            return moveToNewBase(orders);
        }

        // if there is a target, check if we should delay moving away from the city
        if (location.distance(target) + target.distance(baseCity) > Math.min(unit.getMovesLeft(), unit.getFuelLeft())) {
            // the round trip is too long, stay at or return to the base
            if (unit.getLocation().equals(baseCity))
                return OrderStatus.DONE;
            else
                return OrderPathHelper.moveUnit(orders, intel, unit, baseCity);
        } else {
            return OrderPathHelper.moveUnitAlongPath(orders, intel, unit, target);
        }
    }

    /**
     * Cities are tried from nearest to farthest from the unit. The first one, other than base,
     * with something to survey wins, and null means no city qualifies.
     */
    public static Location findNearestCity(PlayerIntel intel, Unit unit, Location base) {
        Location location = unit.getLocation();
        // Sorting a copy leaves the collection returned by intel unchanged.
        List<City> cities = new ArrayList<City>(intel.getCities());
        Collections.sort(cities, new CityDistanceComparator(location));
        for (City city : cities) {
            // do not move to city we are leaving
            if (city.getLocation().equals(base))
                continue;

            if (findSurveyLocation(intel, city.getLocation()) != null)
                return city.getLocation();
        }

        return null;
    }

    private static Location findSurveyLocation(PlayerIntel intel, Location fromLocation) {
        // Half the fighter's fuel keeps any survey target reachable on a round trip.
        int maxSteps = ClassicEmpire.fighter.getFuel() / 2;
        // A sector qualifies when at least 8 of its adjacent sectors are still of UNKNOWN terrain.
        Predicate<Location> predicate = new MinimumAdjacencyCount(intel.getWorldMap(), Terrain.UNKNOWN, 8);

        return OrderPathHelper.findFirstInRing(intel, fromLocation, predicate, maxSteps, 3);
    }

    private OrderStatus moveToNewBase(UnitOrders orders) {
        Unit unit = getUnit();
        // The old base is passed so it is skipped; on the first call it is null and no city is
        // skipped.
        Location newBase = findNearestCity(getIntel(), unit, baseCity);
        if (newBase == null) {
            // there is no place to go, we are out of business
            return OrderStatus.COMPLETED;
        }

        // The new base is stored before the move, so the next execute checks against it.
        baseCity = newBase;
        if (unit.getLocation().equals(baseCity)) {
            return OrderStatus.DONE;
        } else {
            return OrderPathHelper.moveUnit(orders, intel, unit, baseCity);
        }
    }

    @Override
    public String toString() {
        return "survey around " + EventFormatter.formatLocation(baseCity);
    }

}
