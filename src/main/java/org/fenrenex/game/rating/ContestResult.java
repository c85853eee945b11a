/*
 * The serializable result of one contest. It compares teams within the contest and the same team
 * across results, and it maps seats to teams.
 */
package org.fenrenex.game.rating;

import java.io.Serializable;

public interface ContestResult extends Serializable
{
    int getSeatCount();
    
    Outcome compareTeams(int i, int j);
    
    Outcome compareWith(ContestResult cr, int team);

    int getTeamCount();

    int teamOf(int seat);

    String formatScore(int team);
    
    boolean isTeamBased();
    
    @Override
    String toString();
}
