package org.fenrenex.games.empire;

/**
 * Mode of viewing the game state. It either hides the information as under
 * ordinary circumstances, reveals the whole map, or is "omniscient".
 *
 */
public enum ViewMode {
	/**
	 * OMNISCIENT is only offered when the option set enables logging.
	 */
	NORMAL, REVEAL, OMNISCIENT;
}
