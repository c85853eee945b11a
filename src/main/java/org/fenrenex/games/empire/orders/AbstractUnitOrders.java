package org.fenrenex.games.empire.orders;

import org.fenrenex.games.empire.event.ActionFailed;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.event.NullEventVisitor;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.util.GameLog;
import org.fenrenex.games.empire.util.Logger;
import org.fenrenex.logging.LogLevel;

/**
 * A standard implementation of {@link Orders} with the following features:
 * <ul>
 * <li>The orders pertain to one player</li>
 * <li>The orders pertain to one unit</li>
 * </ul>
 */
public abstract class AbstractUnitOrders extends NullEventVisitor implements Orders {

	private static final long serialVersionUID = -4391562682478715136L;

	private transient Logger logger;

	protected PlayerIntel intel;

	protected Unit unit;

	/**
	 * Stores the player's view and the unit these orders drive.
	 */
	public AbstractUnitOrders(PlayerIntel intel, Unit unit) {
		super();
		this.intel = intel;
		this.unit = unit;
	}

	/**
	 * Leaves intel and unit null, so they must be assigned before any other method is used.
	 */
	public AbstractUnitOrders() {
	}

	protected LogLevel logLevel() {
		return LogLevel.WARN;
	}

	/**
	 * The logger is transient, so it is rebuilt lazily after deserialization. This needs intel
	 * set, because the seat comes from it.
	 */
	protected Logger getLogger() {
		if (logger == null)
			logger = new Logger(GameLog.getInstance(), getClass().getSimpleName(), intel.getMySeat(), logLevel());
		return logger;
	}

	public PlayerIntel getIntel() {
		return intel;
	}

	public Unit getUnit() {
		return unit;
	}

	@Override
	public void accept(EmpireEvent event) {
		// Double dispatch: the event calls back the matching on* method of this visitor.
		event.accept(this);
	}

	/**
	 * Cancels the current orders. Override for more fine grained behaviour
	 */
	@Override
	public void onActionFailed(int unitId, ActionFailed.Reason reason) {
		// The unitId and reason are ignored, so any failure ends the unit's orders.
		unit.clearOrders();
		unit.setOrderStatus(OrderStatus.FAILED);
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean hasMovesLeft() {
		return unit.getMovesLeft() > 0;
	}

}
