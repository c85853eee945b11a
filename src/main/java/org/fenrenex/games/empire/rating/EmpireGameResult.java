package org.fenrenex.games.empire.rating;

import org.fenrenex.game.rating.BasicContestResult;
import org.fenrenex.games.empire.model.EmpireModel;

/**
 * A single game's result, scored only by cities held.
 */
public class EmpireGameResult extends BasicContestResult {

    private static final long serialVersionUID = 1919679259975243208L;

    public EmpireGameResult(EmpireModel model) {
        super(model.getPlayerCount());
        for (int seat = 0; seat < model.getPlayerCount(); seat++) {
            // Each seat's team point is its city count, scaled by a million like every team point.
            setTeamPoint(seat, model.countCities(seat) * 1000000L);
        }
    }

    public EmpireGameResult() {

    }

    @Override
    public String toString() {
        return "" + getTeamPoint(0) / 1000000L;
    }

}
