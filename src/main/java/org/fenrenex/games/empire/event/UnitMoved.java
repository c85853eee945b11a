/*
 * Event describing one move of a unit: its id, the Direction it moved in and a move cost. accept
 * passes all three to EventVisitor.onUnitMoved in that order, and toString, hashCode and equals
 * each use all three fields.
 */
package org.fenrenex.games.empire.event;

import org.fenrenex.games.empire.geometry.Direction;

public class UnitMoved implements EmpireEvent {

   private static final long serialVersionUID = -6381985646502541343L;

   private int unitId;

   private Direction direction;

   private int moveCost;

   public UnitMoved(int unitId, Direction direction, int moveCost) {
      this.unitId = unitId;
      this.direction = direction;
      this.moveCost = moveCost;
   }

   public UnitMoved() {
   }

   @Override
   public void accept(EventVisitor visitor) {
      visitor.onUnitMoved(unitId, direction, moveCost);
   }

   @Override
   public int[] getUnitIds() {
      return new int[] { unitId };
   }

   @Override
   public String toString() {
      // The direction prints through its own toString, or as null when absent, as in
      // moved(u(4),null,1).
      return "moved(" + EventFormatter.formatUnitId(unitId) + "," + direction + "," + moveCost + ")";
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // A null direction contributes 0 instead of throwing.
      result = prime * result + ((direction == null) ? 0 : direction.hashCode());
      result = prime * result + moveCost;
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
      UnitMoved other = (UnitMoved) obj;
      // Directions are compared by reference, so two events match only when they hold the same
      // Direction instance or both hold null.
      if (direction != other.direction)
         return false;
      if (moveCost != other.moveCost)
         return false;
      if (unitId != other.unitId)
         return false;
      return true;
   }

}
