/*
 * Records one combat between two units: the intel on both sides, the two damage figures and
 * whether the attacker won. The event is placed at the attacker's location through LocationEvent.
 * accept hands every field to EventVisitor.onUnitAttacked, and getUnitIds reports both combatants.
 */
package org.fenrenex.games.empire.event;

import org.fenrenex.games.empire.unit.UnitIntel;

public class UnitAttacked extends LocationEvent {

   private static final long serialVersionUID = 7899559795632759660L;

   private UnitIntel attackerIntel;

   private UnitIntel defenderIntel;

   private int attackDamage;

   private int defenseDamage;

   private boolean attackerWon;

   public UnitAttacked(UnitIntel attackerIntel, UnitIntel defenderIntel, int attackDamage, int defenseDamage,
         boolean attackerWon) {
      // attackerIntel must not be null, because its location is read before any field is set.
      super(attackerIntel.getLocation());
      this.attackerIntel = attackerIntel;
      this.defenderIntel = defenderIntel;
      this.attackDamage = attackDamage;
      this.defenseDamage = defenseDamage;
      this.attackerWon = attackerWon;
   }

   /**
    * Leaves both intels null, so getUnitIds throws NullPointerException until the fields are
    * filled.
    */
   public UnitAttacked() {
   }

   @Override
   public void accept(EventVisitor visitor) {
      visitor.onUnitAttacked(attackerIntel, defenderIntel, attackDamage, defenseDamage, attackerWon);
   }

   @Override
   public int[] getUnitIds() {
      // The attacker's id comes first, then the defender's.
      return new int[] { attackerIntel.getId(), defenderIntel.getId() };
   }

   @Override
   public String toString() {
      // Yields text like attacked(i(...),i(...),5,2,true), with attackDamage before defenseDamage.
      return "attacked(" + EventFormatter.formatUnitIntel(attackerIntel) + "," 
            + EventFormatter.formatUnitIntel(defenderIntel) + "," 
            + attackDamage + "," + defenseDamage + "," + attackerWon + ")";
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      // Starts from LocationEvent's hash, then folds in the damages and the intels; a null intel
      // counts as 0.
      int result = super.hashCode();
      result = prime * result + attackDamage;
      result = prime * result + (attackerIntel == null ? 0 : attackerIntel.hashCode());
      result = prime * result + (defenderIntel == null ? 0 : defenderIntel.hashCode());
      result = prime * result + defenseDamage;
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      // The superclass comparison must pass before the fields here are compared.
      if (!super.equals(obj))
         return false;
      if (getClass() != obj.getClass())
         return false;
      UnitAttacked other = (UnitAttacked) obj;
      if (attackDamage != other.attackDamage)
         return false;
      if (attackerIntel == null) {
         if (other.attackerIntel != null)
            return false;
      } else if (!attackerIntel.equals(other.attackerIntel))
         return false;
      if (defenderIntel == null) {
         if (other.defenderIntel != null)
            return false;
      } else if (!defenderIntel.equals(other.defenderIntel))
         return false;
      if (defenseDamage != other.defenseDamage)
         return false;
      return true;
   }

}
