/*
 * Event saying a unit dropped out of view, with a flag passed through as becomesGhost. accept
 * forwards both values to EventVisitor.onUnitDisappeared, and equality covers both fields.
 */
package org.fenrenex.games.empire.event;

public class UnitDisappeared implements EmpireEvent {

   private static final long serialVersionUID = 3581566876147966805L;

   private int unitId;

   private boolean becomesGhost;

   public UnitDisappeared(int unitId, boolean becomesGhost) {
      this.unitId = unitId;
      this.becomesGhost = becomesGhost;
   }

   public UnitDisappeared() {
   }

   @Override
   public int[] getUnitIds() {
      return new int[] { unitId };
   }

   @Override
   public void accept(EventVisitor visitor) {
      visitor.onUnitDisappeared(unitId, becomesGhost);
   }

   @Override
   public String toString() {
      // Gives text like disappeared(u(7),true).
      return "disappeared(" + EventFormatter.formatUnitId(unitId) + "," + becomesGhost + ")";
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // 1231 and 1237 are the values Boolean.hashCode returns for true and false, so the flag
      // changes the hash. unitId 7 with true gives (31 + 1231) * 31 + 7 = 39129.
      result = prime * result + (becomesGhost ? 1231 : 1237);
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
      UnitDisappeared other = (UnitDisappeared) obj;
      if (becomesGhost != other.becomesGhost)
         return false;
      if (unitId != other.unitId)
         return false;
      return true;
   }

}
