/*
 * Event saying the unit with the given id was destroyed. accept forwards that id to
 * EventVisitor.onUnitDestroyed, and toString prints destroyed(u(id)).
 */
package org.fenrenex.games.empire.event;

public class UnitDestroyed implements EmpireEvent {

	private static final long serialVersionUID = -5448310761183545942L;

	private int unitId;

	public UnitDestroyed(int unitId) {
		this.unitId = unitId;
	}

	/**
	 * The no-argument form leaves unitId at 0.
	 */
	public UnitDestroyed() {
	}

	@Override
	public int[] getUnitIds() {
		return new int[] { unitId };
	}

	@Override
	public void accept(EventVisitor visitor) {
		visitor.onUnitDestroyed(unitId);
	}

	@Override
	public String toString() {
		return "destroyed(" + EventFormatter.formatUnitId(unitId) + ")";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For unitId 5 this gives 31 * 1 + 5 = 36.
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
		UnitDestroyed other = (UnitDestroyed) obj;
		if (unitId != other.unitId)
			return false;
		return true;
	}

}
