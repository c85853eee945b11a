package org.fenrenex.game.option;

import java.io.Serializable;

/**
 * What a player asks for when taking a seat.
 */
public interface PlayerOptions extends Serializable
{
    /**
     * The desired seat, or -1 for any free seat.
     */
    int getSeat();
}
