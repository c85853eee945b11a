package org.fenrenex.games.empire.unit;

import java.io.Serializable;

import org.fenrenex.util.RandomGenerator;

/** A simple damage calculator: a hit or a miss with even odds */
public class SimpleDamageCalculator implements Serializable, UnitCombatRule
{
	private static final long serialVersionUID = 1338421202466350066L;

	/** Basic damage */
	private final int damagePerHit;

	public SimpleDamageCalculator(int damagePerHit)
	{
		this.damagePerHit = damagePerHit;
	}

	/** Resolve one attack */
	@Override
	public int resolve(Unit attacker, Unit defender, RandomGenerator randomGenerator)
	{
		int effectiveDamage;

		// Levels and types of both units are ignored. The result is either the full damagePerHit
		// or zero.
		effectiveDamage = randomGenerator.nextBoolean() ? damagePerHit : 0;

		return effectiveDamage;
	}
}
