/*
 * Builds a model from game options, builds a game bound to that model, and supplies the rating
 * evaluator for a lifecycle stage.
 */
package org.fenrenex.game;

import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.rating.ContestEvaluator;

public interface GameFactory<G extends Game<M>, M extends GameModel<?, ?, ?>> {
	M createModel(GameOptions options);
	
	G createGame(M model);
	
	ContestEvaluator<M> ratingFor(Stage stage);
}
