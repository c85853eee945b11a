package org.fenrenex.games.empire.unit;

/**
 * Classes of units.
 */
public enum UnitClass
{
    /**
     * UnitType.movementCost lets LAND cross land, WATER cross sea, and AIR both.
     */
    LAND,
    WATER,
    AIR;
}
