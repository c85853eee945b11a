/*
 * Serializable rules of an empire game: its unit types as list and array, the unit cap for a given
 * world, and which terrain is accessible.
 */
package org.fenrenex.games.empire;

import java.io.Serializable;
import java.util.List;

import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldInfo;

public interface EmpireConfiguration extends Serializable {

    int getMaxUnitCount(WorldInfo worldInfo);

    List<UnitType> getUnitTypes();

    boolean isAccessible(Terrain terrain);

    UnitType[] getUnitTypeArray();
}
