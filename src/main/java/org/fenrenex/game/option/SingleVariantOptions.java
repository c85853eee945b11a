package org.fenrenex.game.option;

import org.fenrenex.game.GameId;
import org.fenrenex.game.SeatCounted;

/**
 * Options of a game that has only one variant.
 */
public class SingleVariantOptions<V extends Enum<V> & GameId & SeatCounted> extends VariantOptions<V>
{
    private static final long serialVersionUID = 4482659106348271957L;

    public SingleVariantOptions(int seatCount, V variant)
    {
        setSeatCount(seatCount);
        setVariant(variant);
    }
}
