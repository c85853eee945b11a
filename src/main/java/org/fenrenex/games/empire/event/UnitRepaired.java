/*
 * Event reporting a unit's repair with a hitpoints value. accept forwards the id and hitpoints to
 * EventVisitor.onUnitRepaired, and equality and hashing cover both fields.
 */
package org.fenrenex.games.empire.event;

public class UnitRepaired implements EmpireEvent {

	private static final long serialVersionUID = -5222826242007482101L;

	private int unitId;

	private int hitpoints;

	public UnitRepaired(int unitId, int hitpoints) {
		this.unitId = unitId;
		this.hitpoints = hitpoints;
	}

	public UnitRepaired() {
	}

	@Override
	public void accept(EventVisitor visitor) {
		visitor.onUnitRepaired(unitId, hitpoints);
	}

	@Override
	public int[] getUnitIds() {
		return new int[] { unitId };
	}

	@Override
	public String toString() {
		// Prints like repaired(u(5),3).
		return "repaired(" + EventFormatter.formatUnitId(unitId) + "," + hitpoints + ")";
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// hitpoints 3 and unitId 5 give (31 + 3) * 31 + 5 = 1059.
		result = prime * result + hitpoints;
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
		UnitRepaired other = (UnitRepaired) obj;
		if (hitpoints != other.hitpoints)
			return false;
		if (unitId != other.unitId)
			return false;
		return true;
	}

}
