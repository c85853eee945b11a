package org.fenrenex.games.empire.robot.emma;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.model.EmpireClientModel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.world.WorldBitmap;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.games.empire.world.WorldMatrix;

/**
 * Model of the data that Emma (the empire robot) uses to store its state.
 */
public class EmmaModel implements Serializable, EmpireClientModel
{
   private static final long serialVersionUID = -3914849576748531731L;

   /** The enemy unit (or at least its location) that is the current target. */
   private UnitIntel target;

   /** List of pending targets; the next target is taken from the front. */
   private List<UnitIntel> targets;

   /** List of my units going for the current target. */
   private List<Unit> attackers;

   /** Assignment of units to cities to guard. */
   private Map<City, Unit> cityFighters;

   /** All the tiles visible this turn. */
   private WorldBitmap visibleThisTurn;

   /** Turn in which an enemy was last sighted, per location. */
   private WorldMatrix lastEnemySighted;

   /**
    * Only this constructor creates the collections and world maps.
    */
   public EmmaModel(WorldInfo info)
   {
      targets = new ArrayList<UnitIntel>();
      attackers = new ArrayList<Unit>();
      cityFighters = new HashMap<City, Unit>();
      visibleThisTurn = new WorldBitmap(info);
      lastEnemySighted = new WorldMatrix(info);
   }

   /**
    * Leaves every field null, so any method that touches the collections throws until they are
    * set.
    */
   public EmmaModel()
   {
   }

   public WorldBitmap getVisibleThisTurn()
   {
      return visibleThisTurn;
   }

   public void clearTargets()
   {
      targets.clear();
   }

   /*
    * Adds a target. Pending targets are taken from the front of the list. A transport (type 2)
    * is queued at the front; if the current target is no transport, the transport becomes
    * the current target and the old target is queued at the front instead.
    */
   public void addTarget(UnitIntel newEnemy)
   {
      int targetIndex = targets.size(); // NB Default is to add to end of list.
      if (newEnemy.getUnitType().getTypeId() == 2)
      { // NB If it's a transport, then add to front of list.
         targetIndex = 0;
         if (target != null && target.getUnitType().getTypeId() != 2)
         {
            // the transport becomes the current target, the old target is queued instead
            attackers.clear(); // NB Don't send everyone to old/wrong target.
            // Example: current target A is no transport and pending is [B]. Adding transport T
            // makes T current and pending becomes [A, B], so A is taken next. With no current
            // target, a transport goes to the front and is advanced first.
            UnitIntel oldTarget = target;
            target = newEnemy;
            newEnemy = oldTarget;
         }
      }
      targets.add(targetIndex, newEnemy);
   }

   /**
    * Advance target to the next pending target, or null if there is none.
    * 
    * @return TRUE if there is a new target, otherwise FALSE.
    */
   public boolean advanceTarget()
   {
      boolean result;
      // Attackers belong to the current target, so they are dropped whenever the target changes,
      // even when nothing is pending.
      attackers.clear();
      if (targets.isEmpty())
      {
         target = null;
         result = false;
      }
      else
      {
         // Front-queued entries are taken first; targets appended at the end wait longest.
         target = targets.get(0);
         targets.remove(0);
         result = true;
      }
      return result;
   }

   /**
    * Return the enemy unit being targeted.
    */
   public UnitIntel getTarget()
   {
      return target;
   }

   public void clearTarget()
   {
      attackers.clear();
      target = null;
   }

   /**
    * @return TRUE if there is a current or pending target, otherwise FALSE.
    */
   public boolean hasTarget()
   {
      // Also true when only pending targets exist and the current one is null; advanceTarget moves
      // one into place.
      return target != null || !targets.isEmpty();
   }

   public List<UnitIntel> getTargets()
   {
      // Returns the live list, so changes by callers alter the queue directly.
      return targets;
   }

   public void removeAttacker(Unit unit)
   {
      attackers.remove(unit);
   }

   public List<Unit> getAttackers()
   {
      return attackers;
   }

   public void setAttackers(List<Unit> attackers)
   {
      // Fills the existing list so references from getAttackers stay valid. Passing getAttackers()
      // itself clears it before copying and leaves it empty.
      this.attackers.clear();
      this.attackers.addAll(attackers);
   }

   public void clearCityFighters()
   {
      cityFighters.clear();
   }

   public void assignCityFighter(City city, Unit fighter)
   {
      // Holds one fighter per city; a new assignment replaces the previous one.
      cityFighters.put(city, fighter);
   }

   public Unit getCityFighter(City city)
   {
      return cityFighters.get(city);
   }

   public void removeCityFighter(City city)
   {
      cityFighters.remove(city);
   }

   /**
    * Checks the current target before the pending ones and returns null for an unknown id.
    */
   private UnitIntel findTarget(int targetId)
   {
      if (target != null && target.getId() == targetId)
      {
         return target;
      }
      for (UnitIntel enemy : targets)
      {
         if (enemy.getId() == targetId)
         {
            return enemy;
         }
      }
      return null;
   }

   public void updateSighting(int turn, UnitIntel enemy)
   {
      // Moves a tracked target with the same id to the new location. The sighting turn is recorded
      // whether or not the enemy is tracked.
      UnitIntel oldEnemy = findTarget(enemy.getId());
      if (oldEnemy != null)
      {
         oldEnemy.setLocation(enemy.getLocation());
      }
      recordEnemySighting(turn, enemy.getLocation());
   }

   public void recordEnemySighting(int turn, Location location)
   {
      // Overwrites the earlier turn for this location; ProductionPlanner compares it with the
      // current round.
      lastEnemySighted.setValue(location, turn);
   }

   public int getLastEnemySighted(Location location)
   {
      return lastEnemySighted.getValue(location);
   }
}
