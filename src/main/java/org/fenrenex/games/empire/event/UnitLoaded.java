/*
 * Event pairing a cargo unit with the transport it was loaded onto. accept hands both ids to
 * EventVisitor.onUnitLoaded, and getUnitIds lists the cargo first, then the transport.
 */
package org.fenrenex.games.empire.event;

public class UnitLoaded implements EmpireEvent {

	private static final long serialVersionUID = -3903749501159263816L;

	private int cargoId;

	private int transportId;

	public UnitLoaded(int cargoId, int transportId) {
		this.cargoId = cargoId;
		this.transportId = transportId;
	}

	public UnitLoaded() {
	}

	@Override
	public void accept(EventVisitor visitor) {
		visitor.onUnitLoaded(cargoId, transportId);
	}

	@Override
	public int[] getUnitIds() {
		return new int[] { cargoId, transportId };
	}

	@Override
	public String toString() {
		return "loaded(" + EventFormatter.formatUnitId(cargoId) + "," + EventFormatter.formatUnitId(transportId) + ")";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Order matters here. Cargo 2 on transport 3 hashes to (31 + 2) * 31 + 3 = 1026, while the
		// reverse gives 1056, so swapped roles give different hashes.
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
		UnitLoaded other = (UnitLoaded) obj;
		if (cargoId != other.cargoId)
			return false;
		if (transportId != other.transportId)
			return false;
		return true;
	}

}
