package org.fenrenex.game.test;

/**
 * What a scenario player is asked to do next.
 */
public enum GameAction {
    MOVE,
    RESUME,
    CONTINUE,
    END_SESSION
}
