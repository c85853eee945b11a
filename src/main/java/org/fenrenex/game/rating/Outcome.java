/*
 * The three-way outcome of comparing teams or results, declared in the order LOSS, TIE, WIN.
 */
package org.fenrenex.game.rating;

public enum Outcome
{
    LOSS,TIE,WIN;
}
