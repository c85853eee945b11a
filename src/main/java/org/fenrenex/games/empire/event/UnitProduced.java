/*
 * Event for a new unit built at a location. The location is kept in LocationEvent, next to the
 * unit's type and id. accept passes all three to EventVisitor.onUnitProduced, location first.
 */
package org.fenrenex.games.empire.event;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.unit.UnitType;

public class UnitProduced extends LocationEvent {

   private static final long serialVersionUID = 9076082235267284578L;

   private UnitType unitType;

   private int unitId;

   public UnitProduced(Location location, UnitType unitType, int unitId) {
      super(location);
      this.unitType = unitType;
      this.unitId = unitId;
   }

   public UnitProduced() {
   }

   @Override
   public int[] getUnitIds() {
      // Only the new unit's id is reported here.
      return new int[] { unitId };
   }

   @Override
   public void accept(EventVisitor visitor) {
      visitor.onUnitProduced(getLocation(), unitType, unitId);
   }

   @Override
   public String toString() {
      // unitType must not be null here, because getName is called on it. The output has spaces
      // after the commas, as in produced(l(2,3), "Tank", u(9)).
      return "produced(" + EventFormatter.formatLocation(getLocation()) + ", \"" + unitType.getName() + "\", "
            + EventFormatter.formatUnitId(unitId) + ")";
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      // Starts from LocationEvent's hash, then folds in unitId and unitType; a null type counts as
      // 0.
      int result = super.hashCode();
      result = prime * result + unitId;
      result = prime * result + ((unitType == null) ? 0 : unitType.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (!super.equals(obj))
         return false;
      if (getClass() != obj.getClass())
         return false;
      UnitProduced other = (UnitProduced) obj;
      if (unitId != other.unitId)
         return false;
      if (unitType == null) {
         if (other.unitType != null)
            return false;
      } else if (!unitType.equals(other.unitType))
         return false;
      return true;
   }

}
