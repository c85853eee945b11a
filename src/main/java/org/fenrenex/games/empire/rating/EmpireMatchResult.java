/*
 * Captures a finished game as per-seat team points, each equal to the seat's city count times one
 * million. It also records seat 0's combat wins and losses and the number of days played. Results
 * compare by wins, and toString shows seats 0 and 1 as plain city counts.
 */
package org.fenrenex.games.empire.rating;

import org.fenrenex.game.rating.BasicContestResult;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.world.WorldIntel;

public class EmpireMatchResult extends BasicContestResult {

    private static final long serialVersionUID = -1303595399794667203L;

    private int combatsWon;

    private int combatsLost;
    
    private int days;
    
    public EmpireMatchResult(EmpireModel model) {
        super(model.getPlayerCount());
        for (int seat = 0; seat < model.getPlayerCount(); seat++) {
            setTeamPoint(seat, model.countCities(seat) * 1000000L);
        }
        WorldIntel intel = model.getWorldIntel(0);
        this.combatsWon = intel.getCombatsWon();
        this.combatsLost = intel.getCombatsLost();
        // Days is seat 0's round counter plus one; e.g. round 0 gives 1 day.
        this.days = model.getAssets(0).getRound() + 1;
    }

    /**
     * Leaves every count at 0.
     */
    public EmpireMatchResult() {

    }
    
    public int getDays() {
        return days;
    }

    public int getCombatsWon() {
        return combatsWon;
    }

    public int getCombatsLost() {
        return combatsLost;
    }
    
    @Override
    public Outcome compareWith(ContestResult result, int myTeam) {
        return compareByWins(result, myTeam);
    }

    @Override
    public String toString() {
        return getTeamPoint(0) / 1000000L + " - " + getTeamPoint(1) / 1000000L;
    }

}
