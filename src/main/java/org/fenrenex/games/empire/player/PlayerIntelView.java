/*
 * Read-only access to terrain, sighted units and cities, own cities and units, the game
 * configuration and this player's seat. PlayerIntel implements it by reading its WorldIntel and
 * its PlayerAssets.
 */
package org.fenrenex.games.empire.player;

import java.util.List;

import org.fenrenex.games.empire.EmpireConfiguration;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.world.Terrain;

/**
 * Read-only view of the game assets and opponent information that a player
 * knows about.
 */
public interface PlayerIntelView {

  Terrain getTerrain(final Location location);
  
  UnitIntel getUnitIntel(final int unitId);

  List<UnitIntel> getUnitIntels(Location location);

  CityIntel getCityIntel(Location location);
  
  City getCity(final Location location);
  
  EmpireConfiguration getConfig();
  
  int getMySeat();

  /**
   * In PlayerIntel this returns only the units on the map in that sector, not those held inside a
   * city.
   */
  List<Unit> getUnitsAt(final Location location);
}
