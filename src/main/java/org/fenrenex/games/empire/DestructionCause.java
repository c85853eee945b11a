/*
 * Reasons a unit is destroyed: combat, city fights, self-destruction or running out of fuel.
 */
package org.fenrenex.games.empire;

public enum DestructionCause {
    ATTACK,
    DEFENSE,
    CITY_SUCCESS,
    CITY_FAILED,
    SELF_DESTRUCT,
    FUEL
}
