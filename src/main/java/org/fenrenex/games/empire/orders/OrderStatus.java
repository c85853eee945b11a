package org.fenrenex.games.empire.orders;

/**
 * Result of one execute call. DONE only reports that no moves remain this turn, not that the
 * orders ended.
 */
public enum OrderStatus {

	/**
	 *   Move has been made, there's more to do 
	 */
	OK,

	/**
	 * No more moves left
	 */
	DONE,

	/**
	 * Cannot continue orders for now, but some other action might fix this
	 */
	PAUSED,
	
	/**
	 * The orders have been completed successfully.
	 */
	COMPLETED,

	/**
	 * The orders have failed.
	 */
	FAILED
}
