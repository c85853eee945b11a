package org.fenrenex.games.empire.world;

/**
 * A base type for a world terrain.
 * 
 */
public enum Terrain {

    /** Name of a terrain which we do not know about. */
    UNKNOWN,

    PORT,

    CITY,

    SEA,

    LAND;


    /**
     * PORT and CITY both count as city sites.
     */
    public boolean isPortOrCity() {
        return (this == PORT) || (this == CITY);
    }

    /**
     * UNKNOWN does not count as land.
     */
    public boolean isLandBased() {
        return (this != SEA) && (this != UNKNOWN);
    }
}
