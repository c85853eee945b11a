/*
 * Per-island record kept by the robot: the island's analyzed state, the locations of its cities
 * and ports, and whether its survey is complete. addTerrain collects city locations as terrain is
 * added, and mergeIsland folds in those of an island being merged. selectCities and its three
 * owner helpers look each stored location up in world intel and filter the results. The state and
 * the survey flag are set from outside and only stored here.
 */
package org.fenrenex.games.empire.robot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.player.island.IslandInfo;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.util.predicates.IsOwnedBy;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldIntel;
import org.fenrenex.util.predicate.Predicate;

/**
 * Extra information the robot keeps for an island.
 */
public class RobotIslandInfo implements Serializable, IslandInfo
{
   private static final long serialVersionUID = 6579992683404989623L;

   public enum IslandState
   {
      FREE, EXPANSION, OWNED, CONTESTED, OPPONENT
   }

   /** The state of the island. */
   private IslandState state = IslandState.FREE;

   /** Locations of cities (and ports) on the island. */
   private final List<Location> cityLocations = new ArrayList<Location>();

   /** The unit surveying this island. */
   private Unit surveyor;

   /** The turn the island was last cleared. */
   private int lastCleared;

   /** Is the survey complete? Means: do we know everything about the island?*/
   private boolean surveyComplete;

   public List<Location> getCityLocations()
   {
      // Callers get a read-only view, so locations can only be added through addTerrain or
      // mergeIsland.
      return Collections.unmodifiableList(cityLocations);
   }
   
   @Override
   public void mergeIsland(Island fromIsland)
   {
      // Assumes the merged island's info is a RobotIslandInfo, otherwise the cast throws
      // ClassCastException; its locations are appended as they are.
      RobotIslandInfo other = (RobotIslandInfo) fromIsland.getInfo();
      cityLocations.addAll(other.getCityLocations());
   }

   @Override
   public void addTerrain(Location location, Terrain terrain)
   {
      if (terrain.isPortOrCity())
      {
         // A location already recorded is skipped, so adding the same city tile twice keeps one
         // entry.
         if (!cityLocations.contains(location))
         {
            cityLocations.add(location);
         }
      }
   }

   public boolean isSurveyComplete()
   {
      return surveyComplete;
   }

   public void setSurveyComplete(boolean surveyComplete)
   {
      this.surveyComplete = surveyComplete;
   }
   
   public List<CityIntel> selectCities(WorldIntel intel, Predicate<CityIntel> predicate)
   {
      List<CityIntel> cities = new ArrayList<CityIntel>();
      // Results keep the order of cityLocations, and each location is looked up in world intel
      // before the predicate sees it.
      for (Location location : cityLocations)
      {
         CityIntel cityIntel = intel.getCity(location);
         if (predicate.test(cityIntel))
         {
            cities.add(cityIntel);
         }
      }
      return cities;
   }
   
   public List<CityIntel> getOwnedCities(PlayerIntel intel)
   {
      return selectCities(intel.getWorldIntel(), new IsOwnedBy(intel.getMySeat()));
   }

   public List<CityIntel> getUnownedCities(PlayerIntel intel)
   {
      // Owner -1 selects cities that belong to nobody.
      return selectCities(intel.getWorldIntel(), new IsOwnedBy(-1));
   }

   public List<CityIntel> getOpponentCities(PlayerIntel intel)
   {
      // The opponent is taken as the other of two seats: seat 0 maps to 1 and seat 1 maps to 0.
      return selectCities(intel.getWorldIntel(), new IsOwnedBy((intel.getMySeat() + 1) % 2));
   }

   public IslandState getState()
   {
      return state;
   }

   public void setState(IslandState state)
   {
      this.state = state;
   }

   public int getLastCleared()
   {
      return lastCleared;
   }

   public void setLastCleared(int lastCleared)
   {
      this.lastCleared = lastCleared;
   }

   @Override
   public String toString()
   {
      return "IslandState[state=" + state + ", cities=" + cityLocations + ", surveyor=" + surveyor + "]";
   }
}
