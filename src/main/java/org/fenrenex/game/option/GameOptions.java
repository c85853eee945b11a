package org.fenrenex.game.option;

import java.io.Serializable;

/**
 * The options a match is played with.
 */
public interface GameOptions extends OptionsHolder, Serializable
{
    int getSeatCount();

    long getGameId();

    /**
     * Returns a copy that can be changed without changing these options.
     */
    GameOptions copy();

    boolean isValid();

    String describe();

    String getTypeName();

    /**
     * Tells option sets apart by their values, e.g. in the names of their saves.
     */
    String getKey();
}
