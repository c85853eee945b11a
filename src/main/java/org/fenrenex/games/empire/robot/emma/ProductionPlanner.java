/*
 * Chooses what a city should build next. planProduction recounts, per type id, units in production
 * and units in existence, then takes the first city whose production is done. For that city,
 * planCityProduction works through a fixed order of rules: armies, island ownership, transports,
 * warships, fighters, then per-type targets scaled by the number of cities. It returns a queue
 * change. When every target is met, it calls itself again with one more bonus unit until some rule
 * fires. The count arrays are shared state and are only valid after resetCounts.
 */
package org.fenrenex.games.empire.robot.emma;

import org.fenrenex.game.move.Move;
import org.fenrenex.games.empire.EmpireOptions;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.move.ChangeProductQueue;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.player.island.IslandCollection;
import org.fenrenex.games.empire.robot.RobotIslandInfo;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.util.GameLog;
import org.fenrenex.games.empire.util.Logger;
import org.fenrenex.logging.LogLevel;

public class ProductionPlanner {
   private transient Logger logger;

   private final PlayerIntel intel;

   private final EmmaModel model;

   private final UnitType[] unitTypes;

   /**
    * Per type id, the number of cities currently producing that type, not counting cities whose
    * production is done.
    */
   private final int[] cityCounts;

   private final int[] unitCounts;

   /**
    * Per type id, units in production plus units in existence; in the rules below, index 0 pairs
    * with army, 1 with fighter, 2 with transport, 3 with submarine, 4 with destroyer, 5 with
    * carrier and 6 with battleship.
    */
   private final int[] totalCounts;

   public ProductionPlanner(PlayerIntel intel, EmpireOptions options,
         EmmaModel model) {
      this.intel = intel;
      this.model = model;
      this.unitTypes = options.getVariant().createConfiguration().getUnitTypeArray();
      this.cityCounts = new int[unitTypes.length];
      this.unitCounts = new int[unitTypes.length];
      this.totalCounts = new int[unitTypes.length];
   }

   protected Logger getLogger() {
      if (logger == null) {
         logger = new Logger(GameLog.getInstance(), "EMMAPROD",
               intel.getMySeat(), LogLevel.WARN);
      }
      return logger;
   }

   /**
    * Plan production for the first city that is done with its production.
    * 
    * @return Move to re-plan production or null if nothing planned.
    */
   public Move planProduction() {
      // Counts are rebuilt on every call, so they reflect the current cities and units.
      resetCounts();
      Logger log = getLogger();

      for (City city : intel.getCities()) {
         // Only the first done city in iteration order is planned per call; null means no city
         // needs a new product.
         if (isCityDone(city)) {
            log.info("City done, planning production: %s", city);
            Move move = planCityProduction(city, 0);
            log.info("Changing production: %s", move);
            return move;
         }
      }
      return null;
   }

   private Move planCityProduction(City city, int bonusUnits) {
      Logger log = getLogger();

      // no armies, build soldiers now!
      if (totalCounts[0] < 1) {
         log.info("Out of armies, produce one");
         return changeProduction(city, "army");
      }

      // with more than one island, only build armies on islands we don't own
      IslandCollection islands = intel.getIslands();
      if (islands.getIslandCount() > 1) {
         Island island = islands.getIslandAt(city.getLocation());
         // The state comes from the island's RobotIslandInfo, which stays FREE until the island
         // analysis has set it.
         if (((RobotIslandInfo) island.getInfo()).getState() != RobotIslandInfo.IslandState.OWNED) {
            // we don't own this island; only build armies...
            return changeProduction(city, "army");
         }
      }

      int total            = intel.getCities().size();
      int transportsTotal  = unitCounts[2];
      
      // With four or more cities, 3 cities building transports add 2 and 1 such city adds 0; with
      // fewer cities, all of them are counted.
      if (total >= 4) {
         // one transport in production is not counted
         transportsTotal += Math.max(0, cityCounts[2]-1);
      } else {
         transportsTotal += cityCounts[2];
      }
      int transportsTarget = getCityProductionLimit() + bonusUnits;

      if (city.isPort()) {
         // warships when we have transports and armies and no enemy was sighted here for a while
         if (transportsTotal >= 2 && totalCounts[0] > 15
               && intel.getCurrentRound() - model.getLastEnemySighted(city.getLocation()) > 20) {
            // At most one of each warship type is requested here; a type already built or in
            // production is skipped.
            if (totalCounts[3] == 0) {
               return changeProduction(city, "submarine");
            }
            if (totalCounts[4] == 0) {
               return changeProduction(city, "destroyer");
            }
            if (totalCounts[6] == 0) {
               return changeProduction(city, "battleship");
            }
         }

         if (transportsTotal < transportsTarget) {
            log.info("More transports required");
            return changeProduction(city, "transport");
         }
      }

      if (unitCounts[2] == 0) {
         return changeProduction(city, "army"); // no transport at all yet.
      }

      int surplusTarget          = countSurplusUnits();
      int idleUnits              = countIdleUnits();
      int armyTarget             = totalCounts[0] - surplusTarget;

      if (total >= 5 && totalCounts[1] == 0) {
         return changeProduction(city, "fighter");
      }

      // totalCounts[0] appears on both sides, so this holds exactly when surplus plus idle armies
      // stay below getArmyTarget(); for example, with 2 transports and a limit of 1 the bound is
      // 12.
      if (needsUnits(0, getArmyTarget() + armyTarget - idleUnits)) {
         return changeProduction(city, "army");
      }

      // A city that is not a port builds fighters whenever armies are not needed; ports build them
      // only below getTotalTargetUnits.
      if (!city.isPort() || needsUnits(1, getTotalTargetUnits())) {
         return changeProduction(city, "fighter");
      }
      
      if (needsUnits(4, getDestroyerTarget() + bonusUnits)) {
         return changeProduction(city, "destroyer");
      }
      if (needsUnits(3, getSubmarineTarget() + bonusUnits)) {
         return changeProduction(city, "submarine");
      }
      if (needsUnits(6, getBattleshipTarget() + bonusUnits)) {
         return changeProduction(city, "battleship");
      }
      if (needsUnits(5, getCarrierTarget())) {
         return changeProduction(city, "carrier");
      }
      
      // This bound rises by two per pass, since transportsTarget already includes bonusUnits.
      if (transportsTotal < transportsTarget + 2 + bonusUnits) {
         return changeProduction(city, "transport");
      }
      
      // enough units of all types: plan again with higher targets
      log.info("Enough units of all types, produce fighters to increase our fast strike potential");
      // The recursion ends at the latest when the transport bound passes transportsTotal: with a
      // limit of 1 and 5 transports, the bound is 3 at bonus 0, 5 at bonus 1 and 7 at bonus 2,
      // where the rule fires.
      return planCityProduction(city, bonusUnits + 1);
   }

   private boolean needsUnits(int typeId, int desiredUnits) {
      Logger log = getLogger();
      if (totalCounts[typeId] < desiredUnits) {
         log.info("More units desired of type %s: current=%d, desired=%d",
               unitTypes[typeId].getName(), totalCounts[typeId],
               desiredUnits);
         return true;
      } else {
         log.info("Enough units of type %s, current=%d, desired=%d",
               unitTypes[typeId].getName(), totalCounts[typeId],
               desiredUnits);
      }
      return false;
   }

   private int countIdleUnits() {
      int idleUnits = 0;
      for (Unit unit : intel.getOwnUnits()) {
         // Armies with a transport set are counted as idle.
         if (unit.getTypeId() == 0 && unit.getTransport() != null) {
            idleUnits++;
         }
      }
      return idleUnits;
   }

   private int getTotalTransports() {
      return totalCounts[2];
   }
   
   private int getTotalCarriers() {
      return totalCounts[5];
   }


   private int countSurplusUnits() {
      int surplusUnits = 0;
      for (City city : intel.getCities()) {
         int priorityLevel = getPriorityLevel(city, intel.getCurrentRound());
         // Armies in a city above its priority level count as surplus, floored at zero per city;
         // for example, 3 armies at level 1 add 2.
         surplusUnits += Math.max(0, countSpecialUnits(city) - priorityLevel);
      }
      return surplusUnits;
   }

   private Move changeProduction(City city, String unitType) {
      // The same type is queued twice; isCityDone only treats a city as done once its queue holds
      // at most one entry.
      return new ChangeProductQueue(city.getLocation(), new String[] {
            unitType, unitType });
   }

   private void resetCounts() {
      for (int i = 0; i < unitTypes.length; i++) {
         cityCounts[i] = 0;
         unitCounts[i] = 0;
         totalCounts[i] = 0;
      }
      for (City city : intel.getCities()) {
         // Done cities are skipped, since their current product is about to be replaced; the
         // product's type id indexes the arrays.
         if (!isCityDone(city)) {
            UnitType product = city.getCurrentProduct();
            int unitType = product.getTypeId();
            cityCounts[unitType]++;
            totalCounts[unitType]++;
         }
      }
      for (Unit unit : intel.getOwnUnits()) {
         int unitType = unit.getTypeId();
         unitCounts[unitType]++;
         totalCounts[unitType]++;
      }
   }

   private boolean isCityDone(City city) {
      // Done means at most one queued product, and either something was produced last round or no
      // progress has been made yet.
      return city.getProductQueueSize() <= 1
            && (city.getLastProduced() == intel.getCurrentRound() - 1 || city
                  .getProgress() == 0);
   }

   private int getCityProductionLimit() {
      int totalCities = intel.getCities().size();
      // Adds one per six cities, capped at four: 0 to 5 cities give 1, 13 give 3, and 18 or more
      // give 4.
      int cityLimit = Math.min(4, ((totalCities / 6) + 1));
      return cityLimit;
   }

   private int countSpecialUnits(City city) {
      int count = 0;
      for (Unit unit : city.getUnits()) {
         count = unit.getUnitType().isArmy() ? count + 1 : count;
      }
      return count;
   }

   /**
    * Get priority level for city, this is the desired number of units of the
    * city's type in that city when making decisions.
    */
   public static int getPriorityLevel(City city, int round) {
      int priorityLevel = 0;
      // Before round 30 every level is 0. From round 30, an army city stays at 0 until round 60
      // and then gets 1, a fighter city gets 1, battleship and carrier cities get 3, and all
      // others get 2; for example, round 45 producing a transport gives 2.
      if (round >= 30) {
         UnitType producing = city.getCurrentProduct();
         if (round < 60 && producing.isArmy()) {
            // in early game, armies have low priority
            priorityLevel = 0;
         } else if (producing.isArmy() || producing.isFighter()) {
            priorityLevel = 1;
         } else {
            priorityLevel = (producing.isBattleship() || producing
                  .isCarrier() ? 3 : 2);
         }
      }
      return priorityLevel;
   }
   
   /**
    * Get unit count above priority level, these units are considered surplus.
    */
   public static int getSurplusCount(City city, int round) {
      // Army is assumed to be the only surplus unit...
      int priorityLevel = getPriorityLevel(city, round);
      int armyCount     = OrderPathHelper.countMatchingUnits(
                           city.getUnits(), 0);
      return Math.max(0, armyCount - priorityLevel);
   }
   
   private int getArmyTarget() {
      // Six armies per transport, or per production limit if that is larger; for example, 3
      // transports and a limit of 2 give 18.
      return Math.max(getTotalTransports(), getCityProductionLimit()) * 6;
   }
   
   private int getTotalTargetUnits() {
      int total            = intel.getCities().size();
      // One fighter per city plus one, and eight more per carrier; for example, 10 cities and 1
      // carrier give 19.
      return 1 + total + getTotalCarriers() * 8; 
   }
   
   private int getDestroyerTarget() {
      int total            = intel.getCities().size();
      // Integer division: 24 cities give targets of 2 destroyers, 3 submarines, 1 battleship and 1
      // carrier, and under 8 cities all four targets are 0.
      return total / 10;
   }
   
   private int getSubmarineTarget() {
      int total            = intel.getCities().size();
      return total / 8;
   }
   
   private int getBattleshipTarget() {
      int total            = intel.getCities().size();
      return total / 15; // No more than total/15 battleships
   }
   
   private int getCarrierTarget() {
      int total            = intel.getCities().size();
      return total / 20;
   }
   
   
}
