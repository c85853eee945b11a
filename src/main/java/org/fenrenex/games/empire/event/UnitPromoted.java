/*
 * Event saying a unit reached a new level. accept forwards the id and the level to
 * EventVisitor.onUnitPromoted, and toString prints promoted(u(id),level).
 */
package org.fenrenex.games.empire.event;

public class UnitPromoted implements EmpireEvent {

   private static final long serialVersionUID = -3181440284125047027L;

   private int unitId;

   private int level;

   public UnitPromoted(int unitId, int level) {
      this.unitId = unitId;
      this.level = level;
   }

   public UnitPromoted() {
   }

   @Override
   public void accept(EventVisitor visitor) {
      visitor.onUnitPromoted(unitId, level);
   }

   @Override
   public int[] getUnitIds() {
      return new int[]{unitId};
   }

   @Override
   public String toString() {
      return "promoted(" + EventFormatter.formatUnitId(unitId) + "," + level + ")";
   }

   @Override
   public int hashCode() {
      final int prime = 313;
      int result = -192287003;
      // Adds level to the seed without multiplying, then scales by 313 and adds unitId. Both
      // fields feed the hash and equals compares both, so equal events hash alike.
      result = result + level;
      result = prime * result + unitId;
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      UnitPromoted other = (UnitPromoted) obj;
      if (level != other.level)
         return false;
      if (unitId != other.unitId)
         return false;
      return true;
   }

}
