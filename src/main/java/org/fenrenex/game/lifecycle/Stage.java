/*
 * Ordered lifecycle stages from NONE through DONE, with helpers that step to a neighbouring stage
 * by ordinal.
 */
package org.fenrenex.game.lifecycle;

/**
 * A stage in a game's lifecycle.
 */
public enum Stage
{
	NONE,
	SESSION,
	MATCH,
	GAME,
	ROUND,
	TURN,
	MOVE,
	DONE;
	
	/**
	 * Returns whichever stage comes earlier in declaration order, so min(TURN, GAME) is GAME.
	 */
	public static Stage min (Stage A, Stage B) {
		return A.compareTo(B) > 0 ? B : A;
	}
	
	public Stage previous()
    {
        if (this == NONE)
            throw new IllegalStateException(NONE + " does not have a predecessor value");
        return Stage.values()[this.ordinal() - 1];
    }

    public Stage next()
    {
        if (this == DONE)
            throw new IllegalStateException(DONE + " does not have a successor value");
        return Stage.values()[this.ordinal() + 1];
    }

}
