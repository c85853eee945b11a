package org.fenrenex.android.games.empire.map;

import org.fenrenex.android.games.empire.util.SpriteAnimation;
import org.fenrenex.games.empire.unit.UnitIntel;

/**
 * A {@link BattleExplosion} is what is shown for a participant of the battle.
 */
public class BattleExplosion {
	private final UnitIntel unit;
	private final MapAnimator.SpriteState rotation;
	private final SpriteAnimation sprite;
	private final int scale;
	private final boolean attacker;
	private long startTime;

	public BattleExplosion(UnitIntel unit, MapAnimator.SpriteState rotation,
			SpriteAnimation sprite, int scale, boolean attacker) {
		this.unit = unit;
		this.rotation = rotation;
		this.sprite = sprite;
		this.scale = scale;
		this.attacker = attacker;
		// -1 marks "not started"; getStartTime fixes the real start lazily.
		this.startTime = -1;
	}

	/**
	 * Get the time when this animation started. If not started yet, this will
	 * be the current time.
	 */
	public long getStartTime() {
		// The first call pins the clock, so timing starts when the start is first asked for, not
		// at construction; later calls return the same value.
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
		}
		return startTime;
	}

	public UnitIntel getUnit() {
		return unit;
	}
	
	public SpriteAnimation getSprite() {
		return sprite;
	}

	public int getScale() {
		return scale;
	}

	public boolean isAttacker() {
		return attacker;
	}

	@Override
	public String toString() {
		// Shows started=-1 if getStartTime was never called; rotation must be non-null here.
		return "BattleExplosion[unit=" + unit + ", rot="
				+ rotation.getRotation() + ", scale=" + scale + ", started="
				+ startTime + "]";
	}

}
