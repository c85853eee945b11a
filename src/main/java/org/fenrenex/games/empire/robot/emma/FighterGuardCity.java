/*
 * Orders that keep a fighter on guard at one city. While away from the city, the fighter is moved
 * back toward it. Once there with more than two moves left, it flies to a chosen nearby point and
 * back within the same turn, so each trip ends over the city. The orders fail when the city is no
 * longer found in intel or no route out and back can be planned.
 */
package org.fenrenex.games.empire.robot.emma;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.orders.AbstractUnitOrders;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.util.evaluators.FighterScoutSectorEvaluator;

/**
 * Fighter should fly around a city if he has remaining moves.
 */
public class FighterGuardCity extends AbstractUnitOrders
{
   private static final long serialVersionUID = -6543904051103082471L;

   private City city;

   public FighterGuardCity(PlayerIntel intel, Unit unit, City city)
   {
      super(intel, unit);
      this.city = city;
   }

   public FighterGuardCity()
   {
   }

   public City getCity()
   {
      return city;
   }

   @Override
   public OrderStatus execute(UnitOrders orders)
   {
      OrderStatus status;

      // the city must still be known to us
      City freshCity = intel.getCity(city.getLocation());
      if (freshCity == null)
      {
         status = OrderStatus.FAILED;
      }
      else
      {
         Location location = unit.getLocation();
         if (unit.getMovesLeft() == 0)
         {
            // Out of moves: nothing more to do this turn.
            status = OrderStatus.DONE;
         }
         else if (location.equals(city.getLocation()))
         {
            // With at most two moves left no trip is flown, and the fighter stays over the city.
            if (unit.getMovesLeft() <= 2)
            {
               status = OrderStatus.DONE;
            }
            else
            {
               // fly out and back, using half of the available range each way
               int moveSteps = Math.min(unit.getMovesLeft(), unit.getFuelLeft()) / 2;
               // moveSteps is half of the smaller of moves and fuel, rounded down; for example, 10
               // moves and 6 fuel give 3, and a value of 0 ends the turn.
               if (moveSteps > 0)
               {
                  // Picks a target point near the city from moveSteps, the intel's random source
                  // and the fighter scout evaluator; null means no point was found.
                  Location movePoint = OrderPathHelper.bestRandomNeighbor(
                        location,
                        moveSteps,
                        intel.getRandom(),
                        new FighterScoutSectorEvaluator(intel),
                        3);
                  if (movePoint == null)
                  {
                     status = OrderStatus.FAILED;
                  }
                  else
                  {
                     System.currentTimeMillis();
                     PlannedPath movePath = OrderPathHelper.planSectorPath(
                           intel,
                           unit.getUnitType(),
                           location,
                           movePoint,
                           false,
                           moveSteps + 1,
                           true);
                     // The return leg is planned separately, from movePoint back to the city with
                     // the same limit of moveSteps + 1; if either leg cannot be planned, the
                     // orders fail.
                     PlannedPath returnPath = OrderPathHelper.planSectorPath(
                           intel,
                           unit.getUnitType(),
                           movePoint,
                           location,
                           false,
                           moveSteps + 1,
                           true);
                     if (movePath == null || returnPath == null)
                     {
                        status = OrderStatus.FAILED;
                     }
                     else
                     {
                        // calculate actual paths, one for the flight out, another one for the flight back
                        Path path = movePath.toPath(unit.getMovesLeft() / 2);
                        // Each leg is cut to half the moves left, so 9 moves give 4 out and 4
                        // back, and the two legs are joined into the one path the fighter follows.
                        Path path2 = returnPath.toPath(unit.getMovesLeft() / 2);

                        path.append(path2);

                        orders.followPath(unit, path);
                        status = OrderStatus.OK;
                     }
                  }
               }
               else
               {
                  status = OrderStatus.DONE;
               }
            }
         }
         else
         {
            // Away from the city, the helper moves the unit toward it, and its status becomes the
            // result.
            status = OrderPathHelper.moveUnit(orders, intel, unit, city.getLocation());
         }
      }
      return status;
   }

   @Override
   public String toString()
   {
      return "guard city " + city.getLocation();
   }
}
