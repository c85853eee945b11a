/*
 * Maps a unit type id to a float weight.
 */
package org.fenrenex.games.empire.unit;

public interface UnitWeight {

	float valueOf(int typeId);
}
