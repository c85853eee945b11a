package org.fenrenex.games.empire.rating;

import org.fenrenex.game.rating.ContestEvaluator;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.games.empire.model.EmpireModel;

/**
 * A factory that creates {@link EmpireMatchResult} instances from a {@link EmpireModel}.
 * 
 */
public class EmpireMatchResultFactory implements ContestEvaluator<EmpireModel> {

    /**
     * Builds a match result holding city counts and seat 0's combat and day figures.
     */
    @Override
    public ContestResult evaluate(EmpireModel model) {
        return new EmpireMatchResult(model);
    }

}
