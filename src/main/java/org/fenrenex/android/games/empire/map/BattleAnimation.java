package org.fenrenex.android.games.empire.map;

import org.fenrenex.games.empire.geometry.Location;

/**
 * An {@link BattleAnimation} is active while a battle is going on. It
 * consists of ongoing attack and defense animations.
 */
public class BattleAnimation implements BattleTarget {
	/**
	 * Must be non-null: getLocation and involvesUnit read it unconditionally.
	 */
	private final BattleExplosion attackExplosion;
	/**
	 * May be null; involvesUnit then matches the attacker only.
	 */
	private final BattleExplosion defenseExplosion;
	private boolean finished;

	public BattleAnimation(BattleExplosion attackExplosion,
			BattleExplosion defenseExplosion) {
		this.attackExplosion = attackExplosion;
		this.defenseExplosion = defenseExplosion;
	}

	/* (non-Javadoc)
	 * @see org.fenrenex.android.games.empire.map.BattleTarget#getLocation()
	 */
	public Location getLocation() {
		// The battle is placed at the attacker's location, read on each call.
		return attackExplosion.getUnit().getLocation();
	}

	/**
	 * Mark this battle as completed.
	 */
	public void setFinished(boolean finished) {
		// Only this setter changes the flag; nothing here sets it by itself.
		this.finished = finished;
	}

	/* (non-Javadoc)
	 * @see org.fenrenex.android.games.empire.map.BattleTarget#isFinished()
	 */
	public boolean isFinished() {
		return finished;
	}

	public BattleExplosion getAttackExplosion() {
		return attackExplosion;
	}

	public BattleExplosion getDefenseExplosion() {
		return defenseExplosion;
	}

	/* (non-Javadoc)
	 * @see org.fenrenex.android.games.empire.map.BattleTarget#involvesUnit(int)
	 */
	public boolean involvesUnit(int unitId) {
		return this.attackExplosion.getUnit().getId() == unitId
				|| (this.defenseExplosion != null && this.defenseExplosion
						.getUnit().getId() == unitId);
	}

	@Override
	public String toString() {
		return "BattleAnimation[attackExplosion=" + attackExplosion
				+ ", defenseExplosion=" + defenseExplosion + "]";
	}

}
