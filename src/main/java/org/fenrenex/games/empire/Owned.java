/*
 * Gives an implementing object an integer owner, matching the numbering of player seats.
 */
package org.fenrenex.games.empire;

public interface Owned {

	int getOwner();
}
