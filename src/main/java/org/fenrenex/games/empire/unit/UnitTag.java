/*
 * Marker interface with no members.
 */
package org.fenrenex.games.empire.unit;

public interface UnitTag {

}
