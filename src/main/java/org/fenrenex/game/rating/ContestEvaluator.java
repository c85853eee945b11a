/*
 * Contract for scoring a game model into a contest result used for rating.
 */
package org.fenrenex.game.rating;

import org.fenrenex.game.model.GameModel;

public interface ContestEvaluator<Model extends GameModel<?, ?, ?>> {

    ContestResult evaluate(Model gameModel);
}
