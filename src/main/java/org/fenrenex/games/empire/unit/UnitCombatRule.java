/*
 * Decides a fight between an attacking and a defending unit using a random source, and returns an
 * int result.
 */
package org.fenrenex.games.empire.unit;

import org.fenrenex.util.RandomGenerator;

public interface UnitCombatRule {

	int resolve(Unit attacker, Unit defender, RandomGenerator random);
}
