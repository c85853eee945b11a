/*
 * Static helpers that unit orders use to search the map for locations and units and to plan and
 * issue movement. Search methods walk square rings around a point, or an island's bounding box
 * with coordinates wrapped modulo the world size. Each candidate goes to a caller-supplied Scorer
 * or Predicate, and the method keeps the first strictly higher score or the first match;
 * Integer.MIN_VALUE serves as the lowest possible score. Path methods build a cost provider, run a
 * planner, log the elapsed time when a GameLog instance exists, and return the PlannedPath.
 * moveUnit chains city planning, sector planning and order issuing.
 */
package org.fenrenex.games.empire.orders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.Rectangle;
import org.fenrenex.games.empire.geometry.Locatable;
import org.fenrenex.games.empire.geometry.planning.ArrayPathPlanner;
import org.fenrenex.games.empire.geometry.planning.CachingPathPlanner;
import org.fenrenex.games.empire.geometry.planning.CityNeighbors;
import org.fenrenex.games.empire.geometry.planning.PathPlanner;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.geometry.planning.TargetCost;
import org.fenrenex.games.empire.geometry.planning.UnitPathCost;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.util.GameLog;
import org.fenrenex.games.empire.util.evaluators.DistanceComparator;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.util.RandomGenerator;
import org.fenrenex.util.Scorer;
import org.fenrenex.util.predicate.Predicate;

public class OrderPathHelper {

   /**
    * Scores the eight cells around location, scanning rows from dy -1 to 1 and, within a row, dx
    * from -1 to 1. On a tie the earlier cell wins. Returns null when every neighbour scores
    * Integer.MIN_VALUE, because only a strictly greater score replaces best.
    */
   public static Location findBestNeighbor(PlayerIntel intel,
         Location location, Scorer<Location> scorer) {
      Location best = null;
      int bestScore = Integer.MIN_VALUE;

      for (int dy = -1; dy <= 1; dy++) {
         for (int dx = -1; dx <= 1; dx++) {
            // Skips the centre so that only true neighbours are candidates.
            if (!(dx == 0 && dy == 0)) {
               Location loc = location.offset(dx, dy);

               int score = scorer.score(loc);
               if (score > bestScore) {
                  bestScore = score;
                  best = loc;
               }
            }
         }
      }
      return best;
   }

   /**
    * Returns every accepted location on the innermost square ring, from radius start up to max,
    * that yields at least one. With start 1 and max 3, the 8 cells at distance 1 are tested first;
    * only if none pass are the cells at distance 2 tried, and so on. Returns an empty list when
    * nothing up to max is accepted.
    */
   public static List<Location> findLocationsInRing(PlayerIntel intel,
         Location source, Predicate<Location> test, int start, int max) {
      List<Location> locations = new ArrayList<Location>();
      // A start of 0 lets the source itself win outright, in which case no ring is scanned.
      if (start == 0 && test.test(source))
      {
         locations.add(source);
      }
      else
      {
         
         // The isEmpty() condition ends the search after the first ring that produced a result, so
         // results never mix radii.
         for (int r = start; locations.isEmpty() && r <= max; r++) {

            // The first loop walks the left and right columns (dx = -r and r); the second walks
            // the top and bottom rows (dy = -r and r).
            for (int d = -r; d <= r; d++) {
               addIfAccepted(locations, source.offset(-r, d), test);
               addIfAccepted(locations, source.offset(r, d), test);
            }
            for (int d = -r; d <= r; d++) {
               addIfAccepted(locations, source.offset(d, -r), test);
               addIfAccepted(locations, source.offset(d, r), test);
            }
         }
      }

      return locations;
   }

   private static void addIfAccepted(List<Location> locations, Location loc,
         Predicate<Location> test) {
      if (test.test(loc))
         locations.add(loc);

   }

   /**
    * Returns the source if it passes, otherwise the first accepted cell on the ring at exactly
    * radius, or null. Only every step-th position along each side is tested: radius 4 with step 2
    * tests side positions -4, -2, 0, 2 and 4. step must be at least 1 or the loops never advance.
    */
   public static Location findFirstInRing(PlayerIntel intel, Location source,
         Predicate<Location> test, int radius, int step) {
      if (test.test(source))
         return source;

      // left and right
      for (int x = -radius; x <= radius; x += step) {
         // The loop variable is the position along the side and is passed as the y offset here; in
         // the second loop it becomes the x offset.
         Location loc = source.offset(-radius, x);
         if (test.test(loc))
            return loc;
         loc = source.offset(radius, x);
         if (test.test(loc))
            return loc;
      }

      // top and bottom
      for (int y = -radius; y <= radius; y += step) {
         Location loc = source.offset(y, -radius);
         if (test.test(loc))
            return loc;
         loc = source.offset(y, radius);
         if (test.test(loc))
            return loc;
      }

      return null;
   }

   /**
    * If the source scores above Integer.MIN_VALUE it is returned without looking further.
    * Otherwise rings 1 to radius are scored in turn, and the best cell of the first ring
    * containing any score above MIN_VALUE is returned. Null means nothing within radius scored
    * higher than MIN_VALUE.
    */
   public static Location findBestWithinRadius(PlayerIntel intel,
         Location source, Scorer<Location> scorer, int radius) {
      Location best = null;
      int bestScore = Integer.MIN_VALUE;

      int sourceScore = scorer.score(source);
      if (sourceScore == Integer.MIN_VALUE) {
         // best stays null until some cell beats MIN_VALUE, so the best == null test stops the
         // search after the first useful ring.
         for (int r = 1; best == null && r <= radius; r++) {
            for (int x = -r; x <= r; x++) {
               Location loc = source.offset(-r, x);
               int score = scorer.score(loc);
               if (score > bestScore) {
                  bestScore = score;
                  best = loc;
               }
               loc = source.offset(r, x);
               score = scorer.score(loc);
               if (score > bestScore) {
                  bestScore = score;
                  best = loc;
               }
            }
            for (int y = -r; y <= r; y++) {
               Location loc = source.offset(y, -r);
               int score = scorer.score(loc);
               if (score > bestScore) {
                  bestScore = score;
                  best = loc;
               }
               loc = source.offset(y, r);
               score = scorer.score(loc);
               if (score > bestScore) {
                  bestScore = score;
                  best = loc;
               }
            }
         }
      } else {
         best = source;
      }
      return best;

   }

   /**
    * Scores only the land cells inside the island's bounding box and returns the highest scorer,
    * or null if none score above MIN_VALUE.
    */
   public static Location findBestOnIsland(Island island,
         Scorer<Location> scorer) {
      Location best = null;
      int bestScore = Integer.MIN_VALUE;

      Rectangle bb = island.getBoundingBox();
      WorldInfo worldInfo = island.getMap().getInfo();
      final int width = worldInfo.getWidth();
      final int height = worldInfo.getHeight();
      final int boxWidth = bb.getWidth();
      final int boxHeight = bb.getHeight();

      for (int dy = 0; dy < boxHeight; dy++) {
         // The modulo lets a box cross the map edge: with width 100, box x 98 and box width 5, x
         // runs 98, 99, 0, 1, 2.
         final int y = (bb.getY() + dy) % height;
         for (int dx = 0; dx < boxWidth; dx++) {
            final int x = (bb.getX() + dx) % width;
            if (island.isLandAt(x, y)) {
               final Location loc = new Location(worldInfo, x, y);
               final int score = scorer.score(loc);
               if (score > bestScore) {
                  bestScore = score;
                  best = loc;
               }
            }
         }
      }
      return best;
   }

   /**
    * Collects own units standing on the island that pass test, choosing whichever scan is expected
    * to touch fewer items.
    */
   public static List<Unit> findUnitsOnIsland(PlayerIntel intel,
         Island island, Predicate<Unit> test) {
      List<Unit> units = new ArrayList<Unit>();
      List<Unit> ownUnits = intel.getOwnUnits();
      assert island != null;

      // The comparison is a rough cost estimate: a 10x10 box (area 100) with 40 own units iterates
      // the 40 units instead of the 100 cells.
      if (island.getBoundingBox().area() > ownUnits.size()) {
         // probably less units than island locations
         // => faster to iterate by own units

         for (Unit unit : ownUnits) {
            // A unit with a transport is skipped here even if its location is on the island.
            if (unit.getTransport() == null && island.isLand(unit.getLocation())) {
               if (test.test(unit)) {
                  units.add(unit);
               }
            }
         }

      } else {
         // probably more units than land on island
         // => iterate by land locations on island

         Rectangle bb = island.getBoundingBox();
         WorldInfo worldInfo = island.getMap().getInfo();
         final int width = worldInfo.getWidth();
         final int height = worldInfo.getHeight();
         final int boxWidth = bb.getWidth();
         final int boxHeight = bb.getHeight();

         for (int dy = 0; dy < boxHeight; dy++) {
            final int y = (bb.getY() + dy) % height;
            for (int dx = 0; dx < boxWidth; dx++) {
               final int x = (bb.getX() + dx) % width;
               if (island.isLandAt(x, y)) {
                  // This branch takes whatever getOwnUnitsAt reports for each land cell, with no
                  // separate transport check.
                  for (Unit unit : intel
                        .getOwnUnitsAt(new Location(worldInfo, x, y))) {
                     if (test.test(unit)) {
                        units.add(unit);
                     }
                  }
               }
            }
         }
      }
      return units;
   }

   /**
    * Returns every UnitIntel whose type is an army on the island's land cells, using the same
    * wrapped bounding-box scan as findBestOnIsland.
    */
   public static List<UnitIntel> findUnitIntelsOnIsland(PlayerIntel intel,
         Island island) {
      List<UnitIntel> units = new ArrayList<UnitIntel>();

      Rectangle bb = island.getBoundingBox();
      WorldInfo worldInfo = island.getMap().getInfo();
      final int width = worldInfo.getWidth();
      final int height = worldInfo.getHeight();
      final int boxWidth = bb.getWidth();
      final int boxHeight = bb.getHeight();

      for (int dy = 0; dy < boxHeight; dy++) {
         final int y = (bb.getY() + dy) % height;
         for (int dx = 0; dx < boxWidth; dx++) {
            final int x = (bb.getX() + dx) % width;
            if (island.isLandAt(x, y)) {
               for (UnitIntel unit : intel
                     .getUnitIntels(new Location(worldInfo, x, y))) {
                  if (unit.getUnitType().isArmy()) {
                     units.add(unit);
                  }
               }
            }
         }
      }
      return units;
   }

   /**
    * Plans from startLocation to target with an A*-style ArrayPathPlanner built around target.
    * UnitPathCost receives the unit type, force flag, range, world width and countAllOfSector, and
    * it supplies neighbours and costs. The result is logged with the elapsed milliseconds and
    * returned unchanged, so callers must handle null.
    */
   public static PlannedPath planSectorPath(PlayerIntel intel,
         UnitType unitType, Location startLocation, Location target,
         boolean force, int range, boolean countAllOfSector) {
      int width = intel.getWorldInfo().getWidth();
      UnitPathCost neighborProvider = new UnitPathCost(intel, unitType, target,
            force, range, width, countAllOfSector);
      PathPlanner astar = new ArrayPathPlanner(target);

      long start = System.currentTimeMillis();

      PlannedPath path = astar.plan(startLocation, neighborProvider);

      long time = System.currentTimeMillis() - start;
      GameLog log = GameLog.getInstance();
      if (log != null)
         log.logInfo("PATH", intel.getMySeat(),
               "SECTOR PATH PLANNING 1 FOR " + intel.getMySeat() + " FROM "
                     + startLocation + " TO " + target + "/" + force + "="
                     + range + " TOOK " + time + " ms., RESULT: " + path);

      return path;
   }

   /**
    * Same as planSectorPath, but the start is the unit's location and the range is its remaining
    * moves.
    */
   public static PlannedPath planSectorPathForUnit(PlayerIntel intel,
         Unit unit, Location target, boolean force, boolean countAllOfSector) {
      UnitType unitType = unit.getUnitType();
      int width = intel.getWorldInfo().getWidth();
      UnitPathCost neighborProvider = new UnitPathCost(intel, unitType, target,
            force, unit.getMovesLeft(), width, countAllOfSector);

      long start = System.currentTimeMillis();

      PathPlanner astar = new ArrayPathPlanner(target);
      // initTime is taken before plan() runs, so the logged time covers only building the planner.
      long initTime = System.currentTimeMillis() - start;
      PlannedPath path = astar.plan(unit.getLocation(), neighborProvider);

      GameLog log = GameLog.getInstance();
      if (log != null)
         log.logInfo("PATH", intel.getMySeat(),
               "SECTOR PATH PLANNING 2 FOR " + intel.getMySeat() + " FROM "
                     + unit.getLocation() + " TO " + target + "/" + force
                     + " TOOK " + initTime + " ms., RESULT: " + path);

      return path;
   }

   /**
    * Plans a hop sequence between the player's cities toward target. CityNeighbors limits each hop
    * by the unit type's movement, and TargetCost uses the unit's remaining fuel and movement. The
    * result is handed to moveUnit, which reads its second location.
    */
   public static PlannedPath planCityPath(PlayerIntel intel, Unit unit,
         Location target) {
      UnitType unitType = unit.getUnitType();
      CityNeighbors cityNeighbors = new CityNeighbors(intel.getCities(),
            unitType.getMovement(), target);
      TargetCost neighborProvider = new TargetCost(target, unit.getFuelLeft(),
            unitType.getMovement());

      CachingPathPlanner astar = new CachingPathPlanner(cityNeighbors);

      long start = System.currentTimeMillis();

      PlannedPath path = astar.plan(unit.getLocation(), neighborProvider);

      long time = System.currentTimeMillis() - start;
      GameLog log = GameLog.getInstance();
      if (log != null)
         log.logInfo("PATH", intel.getMySeat(),
               "CITY PATH PLANNING FOR " + intel.getMySeat() + " FROM "
                     + unit.getLocation() + " TO " + target + " TOOK " + time
                     + " ms., RESULT: " + path);

      return path;
   }

   /**
    * Returns FAILED if no city route exists, otherwise the status from moveUnitAlongPath. With
    * fuel 20 and distance 35, a city route is planned and the unit heads to its first waypoint;
    * with distance 12 the unit heads straight to target.
    */
   public static OrderStatus moveUnit(UnitOrders orders, PlayerIntel intel,
         Unit unit, Location target) {
      Location firstCity = null;
      if (unit.getLocation().distance(target) > unit.getFuelLeft()) {
         // start planning a path via cities
         PlannedPath path = planCityPath(intel, unit, target);

         if (path == null)
            return OrderStatus.FAILED;

         // Index 1 is the location after the first on the planned route; the path must hold at
         // least two locations for this to succeed.
         firstCity = (Location) path.getLocations().get(1);
      } else // we can fly directly to the target point
         firstCity = target;

      OrderStatus status = moveUnitAlongPath(orders, intel, unit, firstCity);

      return status;
   }

   /**
    * Plans a sector path to firstCity with force off and countAllOfSector on, and trims it to the
    * unit's remaining moves. A unit with a transport is given only the direction of the first
    * step; any other unit is told to follow the trimmed path. Returns FAILED only when planning
    * yields null.
    */
   public static OrderStatus moveUnitAlongPath(UnitOrders orders,
         PlayerIntel intel, Unit unit, Location firstCity) {
      PlannedPath plannedPath = planSectorPathForUnit(intel, unit, firstCity,
            false, true);
      if (plannedPath == null)
         return OrderStatus.FAILED;

      Path path = plannedPath.toPath(unit.getMovesLeft());

      if (unit.getTransport() != null)
         orders.moveInDirection(unit, path.getStep(0));
      else
         orders.followPath(unit, plannedPath.toPath(unit.getMovesLeft()));
      return OrderStatus.OK;
   }


   /**
    * Returns the first element with the strictly highest score, or null for an empty list or when
    * every score is Integer.MIN_VALUE.
    */
   public static <T> T maxBy(List<T> units, Scorer<T> scorer) {
      int max = Integer.MIN_VALUE;
      T max_unit = null;
      for (T unit : units) {
         int score = scorer.score(unit);
         if (score > max) {
            max_unit = unit;
            max = score;
         }
      }
      return max_unit;
   }

   /**
    * A null test accepts every location. Ties keep the earlier element, and null is returned when
    * nothing qualifies.
    */
   public static <T extends Locatable> T findNearest(List<T> units,
         Location location, Predicate<Location> test) {
      T nearest = null;
      int nearestDistance = Integer.MAX_VALUE;

      for (T locatable : units) {
         if (test == null || test.test(locatable.getLocation())) {
            int distance = location.distance(locatable.getLocation());
            if (distance < nearestDistance) {
               nearest = locatable;
               nearestDistance = distance;
            }
         }
      }
      return nearest;
   }

   /**
    * Like findNearest, but match is applied to the element itself rather than to its location and
    * must not be null.
    */
   public static <T extends Locatable> T findNearestMatching(List<T> units,
         Location location, Predicate<T> match) {
      T nearest = null;
      int nearestDistance = Integer.MAX_VALUE;

      for (T locatable : units) {
         if (match.test(locatable)) {
            int distance = location.distance(locatable.getLocation());
            if (distance < nearestDistance) {
               nearest = locatable;
               nearestDistance = distance;
            }
         }
      }
      return nearest;
   }

   /**
    * Builds a new list in iteration order; the input collection is not modified.
    */
   public static <T> List<T> filter(Collection<T> units, Predicate<T> predicate) {
      List<T> filtered = new ArrayList<T>();
      for (T unit : units) {
         if (predicate.test(unit))
            filtered.add(unit);
      }
      return filtered;
   }

   /**
    * Returns a point exactly radius away in Chebyshev distance. dy is first drawn from the range
    * -radius to radius, then one of four sides is chosen. In cases 2 and 3 the drawn value moves
    * to dx and dy is pinned to plus or minus radius. With radius 2, nextInt(5) returning 1 gives
    * dy -1; side 2 then yields offset (-1, 2).
    */
   public static Location randomNeighbor(Location location, int radius,
         RandomGenerator rnd) {
      int dy = rnd.nextInt(2 * radius + 1) - radius;
      int dx;
      switch (rnd.nextInt(4)) {
      case 0:
         dx = radius;
         break;
      case 1:
         dx = -radius;
         break;
      case 2:
         dx = dy;
         dy = radius;
         break;
      case 3:
         dx = dy;
         dy = -radius;
         break;
      default:
         throw new RuntimeException();
      }
      return location.offset(dx, dy);
   }

   /**
    * Draws trials random ring points and keeps the first with the strictly highest score. Returns
    * null when trials is 0 or every score is Integer.MIN_VALUE.
    */
   public static Location bestRandomNeighbor(Location location,
         int radius, RandomGenerator rnd, Scorer<Location> scorer, int trials) {
      Location best = null;
      int bestScore = Integer.MIN_VALUE;
      for (int i = 0; i < trials; i++) {
         Location next = randomNeighbor(location, radius, rnd);
         int score = scorer.score(next);
         if (score > bestScore) {
            bestScore = score;
            best = next;
         }
      }
      return best;
   }

   public static <T extends Locatable> void sortByDistance(Location location,
         List<T> targets) {

      // Sorts the caller's list in place, ordered by DistanceComparator relative to location.
      Collections.sort(targets, new DistanceComparator(location));

   }

   /**
    * Counts units whose type id equals unitTypeId; an empty list gives 0.
    */
   public static int countMatchingUnits(List<Unit> units, int unitTypeId) {
      int count = 0;
      for (Unit unit : units) {
         count = unit.getTypeId() == unitTypeId ? count + 1 : count;
      }
      return count;
   }

   /**
    * Returns the locations in the same order as the input list.
    */
   public static List<Location> toLocations(List<? extends Locatable> units) {
      List<Location> locations = new ArrayList<Location>();
      for (Locatable unit : units) {
         locations.add(unit.getLocation());
      }
      return locations;
   }

}
