/*
 * Counterpart of UnitLoaded for a cargo unit leaving its transport. accept hands both ids to
 * EventVisitor.onUnitUnloaded, and toString prints unloaded(u(cargo),u(transport)).
 */
package org.fenrenex.games.empire.event;

public class UnitUnloaded implements EmpireEvent {

   private static final long serialVersionUID = -4885277604754472158L;

   private int cargoId;

   private int transportId;

   public UnitUnloaded(int cargoId, int transportId) {
      this.cargoId = cargoId;
      this.transportId = transportId;
   }

   /**
    * The no-argument form leaves both ids at 0, so getUnitIds returns {0, 0}.
    */
   public UnitUnloaded() {
   }

   @Override
   public void accept(EventVisitor visitor) {
      visitor.onUnitUnloaded(cargoId, transportId);
   }

   @Override
   public int[] getUnitIds() {
      // Cargo id first, transport id second, the same order UnitLoaded uses.
      return new int[] { cargoId, transportId };
   }

   @Override
   public String toString() {
      return "unloaded(" + EventFormatter.formatUnitId(cargoId) + "," + EventFormatter.formatUnitId(transportId) + ")";
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Cargo 2 and transport 3 give (31 + 2) * 31 + 3 = 1026, the same hash as the matching
      // UnitLoaded. equals still tells the two apart by their class.
      result = prime * result + cargoId;
      result = prime * result + transportId;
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
      UnitUnloaded other = (UnitUnloaded) obj;
      if (cargoId != other.cargoId)
         return false;
      if (transportId != other.transportId)
         return false;
      return true;
   }

}
