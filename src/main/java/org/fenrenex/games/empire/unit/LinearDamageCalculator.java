package org.fenrenex.games.empire.unit;

import java.io.Serializable;

import org.fenrenex.util.RandomGenerator;

/** A damage calculator that depends on unit level */
public class LinearDamageCalculator implements Serializable, UnitCombatRule
{
	private static final long serialVersionUID = -5638902297238083303L;

	/** Basic damage */
	private int minDamage;

	/** Max damage */
	private int maxDamage;

	public LinearDamageCalculator(int minDamage, int maxDamage)
	{
		this.minDamage = minDamage;
		this.maxDamage = maxDamage;
	}

	public LinearDamageCalculator()
	{
	}

	/** Resolve one attack */
	@Override
	public int resolve(Unit attacker, Unit defender, RandomGenerator randomGenerator)
	{
		int minLevelDamage = minDamage;
		int levelDiff = maxDamage - minDamage;

		int levelDelta = attacker.getLevel() - defender.getLevel();

		// A level gap of zero or less keeps the base range. Each step keeps minLevelDamage +
		// levelDiff equal to maxDamage. For example, min 2 and max 10 give 6..10 at +1, 8..10 at
		// +2 and 10..10 at +4.
		for (int i = 0; i < levelDelta; ++i)
		{
			// Each level above the defender moves the minimum up by half of
			// the remaining range
			int currentHalfLevel = levelDiff / 2;

			minLevelDamage += levelDiff - currentHalfLevel;
			levelDiff = currentHalfLevel;
		}

		// A random offset within the narrowed range is added to the raised minimum.
		int effectiveDamage = minLevelDamage + randomGenerator.nextInt(levelDiff + 1);

		return effectiveDamage;
	}

	@Override
	public String toString()
	{
		return "LinearDamageCalculator[min=" + minDamage + ",max=" + maxDamage + "]";
	}
}
