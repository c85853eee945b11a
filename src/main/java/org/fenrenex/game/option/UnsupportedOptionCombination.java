package org.fenrenex.game.option;

/**
 * Thrown when options hold a combination of values that the settings cannot show.
 */
public class UnsupportedOptionCombination extends RuntimeException
{
    private static final long serialVersionUID = -6047725316937580712L;
}
