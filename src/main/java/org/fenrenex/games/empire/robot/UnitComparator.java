/*
 * Orders units by ascending hitpoints; the raw compare casts both arguments to Unit, so other
 * element types throw ClassCastException.
 */
package org.fenrenex.games.empire.robot;

import java.util.Comparator;

import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;

public class UnitComparator implements Comparator {
   protected UnitIntel intel;

   public int compare(Object l, Object r) {
      return this.compareHitpoints((Unit) l, (Unit) r);
   }

   public UnitComparator(UnitIntel intel) {
      this.intel = intel;
   }

   public int compareHitpoints(Unit l, Unit r) {
      return l.getHitpoints() - r.getHitpoints();
   }

}
