/*
 * Unit orders that send a battleship against a list of city locations. Each execute call first
 * attacks an adjacent listed enemy city if the unit still has attacks, and otherwise heads for the
 * nearest listed city along a planned sector path cut to the moves left this turn. The list
 * shrinks through onUnitSeen, and the orders complete once it is empty; a failed action other than
 * a discovered enemy clears the unit's orders and marks them failed.
 */
package org.fenrenex.games.empire.robot.emma;

import java.util.List;

import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.event.ActionFailed;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.orders.AbstractUnitOrders;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;

public class BattleshipAttackCities extends AbstractUnitOrders
{
   private static final long serialVersionUID = -2968905915086024236L;

   /**
    * Stored as passed in, not copied, and changed in place by sorting and removal.
    */
   private List<Location> cities;

   public BattleshipAttackCities(PlayerIntel intel, Unit unit, List<Location> cities)
   {
      super(intel, unit);
      this.cities = cities;
   }

   public BattleshipAttackCities()
   {
   }

   @Override
   public OrderStatus execute(UnitOrders orders)
   {
      OrderStatus status;

      if (cities.isEmpty())
      {
         status = OrderStatus.COMPLETED;
      }
      else if (attackAdjacentCity(orders))
      {
         status = OrderStatus.OK;
      }
      else if (unit.getMovesLeft() == 0)
      {
         // Out of moves with nothing to attack: done for this turn, and the list stays for the
         // next call.
         status = OrderStatus.DONE;
      }
      else
      {
         // Sorting in place puts the nearest city first, so dest is the closest one.
         OrderPathHelper.sortByDistance(unit.getLocation(), cities);
         Location dest = cities.get(0);
         int dist = unit.getLocation().distance(dest);
         // Within one step of the nearest city while attackAdjacentCity found nothing to hit,
         // either because no attacks are left or because that city is not an enemy one, so the
         // orders fail.
         if (dist <= 1)
         {
            status = OrderStatus.FAILED;
         }
         else
         {
            PlannedPath path = OrderPathHelper
                  .planSectorPathForUnit(getIntel(), unit, dest, true, true);
            if (path == null)
            {
               status = OrderStatus.FAILED;
            }
            else
            {
               // Only the part reachable with the remaining moves is followed now; the next call
               // plans the route again.
               Path subPath = path.toPath(unit.getMovesLeft());
               orders.followPath(unit, subPath);
               status = OrderStatus.OK;
            }
         }
      }
      return status;
   }

   private boolean attackAdjacentCity(UnitOrders orders)
   {
      Location loc = unit.getLocation();
      if (unit.getAttacksLeft() > 0)
      {
         for (int dy = -1; dy <= 1; dy++)
         {
            for (int dx = -1; dx <= 1; dx++)
            {
               if (dx != 0 || dy != 0)
               {
                  Location loc2 = loc.offset(dx, dy);
                  CityIntel city = intel.getCityIntel(loc2);
                  if (city != null)
                  {
                     // Only cities of the other seat, (mySeat + 1) % 2, are attacked, and only if
                     // they are on the list.
                     if (city.getOwner() == (intel.getMySeat() + 1) % 2)
                     {
                        if (cities.contains(loc2))
                        {
                           getLogger().debug("u(%d) is clearing island, attacking city: %s", unit.getId(), loc2);

                           // Moving onto the enemy city issues the attack; the scan stops at the
                           // first match, starting from dy = -1, dx = -1.
                           orders.moveTo(unit, loc2);
                           return true;
                        }
                     }
                  }
               }
            }
         }
      }
      return false;
   }

   @Override
   public String toString()
   {
      return "attack cities " + cities;
   }

   @Override
   public void onUnitSeen(UnitIntel enemy, Location location, boolean debug, boolean movedNow)
   {
      // A sighting carrying this unit's own id removes the location where it was seen from the
      // target list.
      if (enemy.getId() == unit.getId())
      {
         cities.remove(location);
      }
      super.onUnitSeen(enemy, location, debug, movedNow);
   }

   @Override
   public void onActionFailed(int unitId, ActionFailed.Reason reason)
   {
      // a discovered enemy leaves the orders in place
      if (reason != ActionFailed.Reason.ENEMY_DISCOVERED)
      {
         unit.clearOrders();
         unit.setOrderStatus(OrderStatus.FAILED);
      }
   }
}
