/*
 * Listener that gives each new island a RobotIslandInfo and later sorts islands into robot island
 * states. analyzeAllIslands walks every known island. For each one it first updates the survey
 * flag, then counts the island's cities by owner, the own land units able to capture cities and
 * the enemy units seen there. The resulting state is stored in the island's info. The casts in
 * getRobotInfo, findOwnedCity and analyzeIsland rely on islandCreated having attached that info
 * first.
 */
package org.fenrenex.games.empire.robot.emma;

import java.util.List;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.player.island.IslandListener;
import org.fenrenex.games.empire.robot.RobotIslandInfo;
import org.fenrenex.games.empire.robot.RobotIslandInfo.IslandState;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.util.GameLog;
import org.fenrenex.games.empire.util.Logger;
import org.fenrenex.games.empire.util.evaluators.ConditionalEvaluator;
import org.fenrenex.games.empire.util.predicates.AnyUndiscoveredNeighbours;
import org.fenrenex.games.empire.util.predicates.CanCaptureCity;
import org.fenrenex.games.empire.util.predicates.IsOwnedBy;
import org.fenrenex.games.empire.world.WorldMap;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.util.predicate.Success;

/**
 * Analyzes an island and determines its state.
 */
public class IslandStateAnalyzer implements IslandListener
{
   /**
    * Created on first use by getLogger at INFO level and tagged with this player's seat.
    */
   private transient Logger logger;

   private final PlayerIntel intel;

   public IslandStateAnalyzer(PlayerIntel intel)
   {
      this.intel = intel;
   }

   private Logger getLogger()
   {
      if (logger == null)
      {
         logger = new Logger(GameLog.getInstance(), "ISLAND", intel.getMySeat(), LogLevel.INFO);
      }
      return logger;
   }

   @Override
   public void islandCreated(Island island)
   {
      // Each island starts with an empty info in state FREE, with no city locations and the survey
      // not complete.
      RobotIslandInfo info = new RobotIslandInfo();
      island.setInfo(info);
   }

   public RobotIslandInfo getRobotInfo(Island island)
   {
      return (RobotIslandInfo) island.getInfo();
   }

   /**
    * Find one of my port cities on a specific island, or null if there is none.
    */
   public City findOwnedCity(Island island)
   {
      // Walks the stored city locations in order and returns the first one that intel.getCity
      // resolves to a port city.
      RobotIslandInfo islandInfo = getRobotInfo(island);
      for (Location location : islandInfo.getCityLocations())
      {
         City city = intel.getCity(location);
         if (city != null && city.isPort())
         {
            return city;
         }
      }
      return null;
   }

   @Override
   public void islandExtended(Island island, Location point, List<Island> touchedIslands)
   {
      // do nothing
   }

   /**
    * Analyze all known islands to see where any action needs to be taken.
    */
   public void analyzeAllIslands()
   {
      getLogger().trace("analyzing all islands");
      for (Island island : intel.getIslands().getIslands())
      {
         analyzeIsland(island);
      }
   }

   private void analyzeIsland(Island island)
   {
      IslandState newState;

      int seat = intel.getMySeat();

      RobotIslandInfo info = (RobotIslandInfo) island.getInfo();

      // The survey is updated first, so the surveyComplete flag read below reflects this pass.
      updateSurvey(intel, island, info);

      // Success accepts every city, so allCities holds intel for every recorded city location on
      // the island.
      List<CityIntel> allCities = info.selectCities(intel.getWorldIntel(), new Success());

      List<Unit> landUnits = OrderPathHelper
            .findUnitsOnIsland(intel, island, new Success());
      // Only land units that pass CanCaptureCity count as capturers.
      List<Unit> capturers = OrderPathHelper.filter(landUnits, new CanCaptureCity());

      List<UnitIntel> enemies = OrderPathHelper.findUnitIntelsOnIsland(intel, island);

      int ownedCount = OrderPathHelper.filter(allCities, new IsOwnedBy(seat)).size();
      int unownedCount = OrderPathHelper.filter(allCities, new IsOwnedBy(-1)).size();
      // Cities that are neither owned by this seat nor unowned count as enemy cities; for example,
      // 5 cities with 2 owned and 1 unowned give 2 enemy cities.
      int enemyCount = allCities.size() - ownedCount - unownedCount;

      boolean surveyComplete = info.isSurveyComplete();

      // Without an own city, any enemy city makes the island OPPONENT; otherwise capturers and
      // enemy units choose among FREE, OPPONENT, EXPANSION and CONTESTED.
      if (ownedCount == 0)
      {
         // we have no city on the island.
         if (enemyCount == 0)
         {
            // there are no enemy cities...
            if (capturers.isEmpty())
            {
               // no capturers...
               if (enemies.isEmpty())
               {
                  newState = IslandState.FREE; // no capturers, no enemies.
               }
               else
               {
                  newState = IslandState.OPPONENT; // no capturers, but enemies!
               }
            }
            else
            {
               // but there are capturers!
               if (enemies.isEmpty())
               {
                  newState = IslandState.EXPANSION; // capturers without enemies. this means we can expand!
               }
               else
               {
                  newState = IslandState.CONTESTED; // capturers and enemies.
               }
            }
         }
         else
         {
            // there are enemy cities, but none of ours...
            newState = IslandState.OPPONENT;
         }
      }
      else
      {
         // we have an owned city on the island
         if (enemyCount == 0)
         {
            // no enemy cities to be had.
            if (enemies.isEmpty())
            {
               // With an own city and neither enemy units nor enemy cities, the island becomes
               // OWNED only once its survey is complete; until then it stays in EXPANSION.
               if (surveyComplete)
               {
                  newState = IslandState.OWNED; // we own the island.
               }
               else
               {
                  newState = IslandState.EXPANSION; // the survey is not complete yet.
               }
            }
            else
            {
               newState = IslandState.CONTESTED; // enemies, but no cities to conquer...
            }
         }
         else
         {
            // enemy cities to be had!
            newState = IslandState.CONTESTED;
         }
      }
      // The state is replaced on every pass, so it reflects only the current counts.
      info.setState(newState);
      getLogger().trace("  analyzed island %s, state=%s", island.getBoundingBox(), newState);
   }

   private void updateSurvey(PlayerIntel intel, Island island, RobotIslandInfo info)
   {
      // This value is only ever stored as true, so a survey once marked complete is not checked
      // again.
      boolean surveyComplete = true;

      Logger log = getLogger();
      if (!info.isSurveyComplete())
      {
         WorldMap worldMap = intel.getWorldIntel().getMap();
         // Searches the island for a location that still has an undiscovered neighbour, with the
         // island centre passed to the evaluator.
         AnyUndiscoveredNeighbours predicate = new AnyUndiscoveredNeighbours(worldMap, 1);
         Location accPoint = island.getCenter();
         ConditionalEvaluator evaluator = new ConditionalEvaluator(accPoint, predicate);
         Location best = OrderPathHelper.findBestOnIsland(island, evaluator);
         // No qualifying location was found on the island, so the survey is marked complete.
         if (best == null)
         {
            info.setSurveyComplete(surveyComplete);
            log.debug("  survey is now complete!");
         }
         else
         {
            log.debug("  survey is not yet complete: %s", best);
         }
      }
      else
      {
         log.debug("  survey already complete.");
      }
   }
}
