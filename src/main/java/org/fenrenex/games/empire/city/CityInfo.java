/*
 * Declares an empty interface with no methods, the type of a CityIntel field.
 */
package org.fenrenex.games.empire.city;

public interface CityInfo
{
    
}
