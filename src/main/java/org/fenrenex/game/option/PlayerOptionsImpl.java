/*
 * Player options whose seat starts at -1, which asks for any free seat.
 */
package org.fenrenex.game.option;

public class PlayerOptionsImpl implements PlayerOptions
{
    private static final long serialVersionUID = 5307482771946391520L;

    private int seat = -1;

    @Override
    public int getSeat()
    {
        return seat;
    }
}
