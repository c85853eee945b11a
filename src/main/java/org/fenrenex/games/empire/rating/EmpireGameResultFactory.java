package org.fenrenex.games.empire.rating;

import org.fenrenex.game.rating.ContestEvaluator;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.games.empire.model.EmpireModel;

/**
 * A factory that creates {@link EmpireGameResult} instances from a {@link EmpireModel}.
 * 
 */
public class EmpireGameResultFactory implements ContestEvaluator<EmpireModel> {

    /**
     * Builds a per-game result from each seat's city count.
     */
    @Override
    public ContestResult evaluate(EmpireModel model) {
        return new EmpireGameResult(model);
    }

}
