/*
 * Builds the Empire model and wraps it in an EmpireRules controller for the game framework, and
 * supplies the evaluators that score a finished game or match. createEmpireModel assembles one
 * hidden model, one public model and one private model per seat from the same options, and
 * createGame expects a model built that way.
 */
package org.fenrenex.games.empire;

import org.fenrenex.game.Game;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.rating.ContestEvaluator;
import org.fenrenex.games.empire.model.EmpireHiddenModel;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.model.EmpirePrivateModel;
import org.fenrenex.games.empire.model.EmpirePublicModel;
import org.fenrenex.games.empire.rating.EmpireGameResultFactory;
import org.fenrenex.games.empire.rating.EmpireMatchResultFactory;

/**
 * Factory that creates both model and controller.
 * 
 *
 */
public class EmpireFactory implements GameFactory {

	@Override
	public Game createGame(GameModel model) {
		// The cast throws ClassCastException for any model that is not an EmpireModel, such as one
		// built by another game's factory.
		return createController((EmpireModel) model);
	}

	@Override
	public GameModel createModel(GameOptions gameOptions) {
		return createEmpireModel(gameOptions);
	}

	/**
	 * Creates the main controller around the given model.
	 */
	public EmpireRules createController(EmpireModel m) {
		return new EmpireRules(m);
	}
	
	public EmpireModel createEmpireModel(GameOptions gameOptions) {
		// Only EmpireOptions are accepted; any other GameOptions fails this cast before any model
		// is built.
		EmpireOptions options = (EmpireOptions) gameOptions;
		EmpireHiddenModel hiddenModel = new EmpireHiddenModel(options);
		EmpirePublicModel publicModel = new EmpirePublicModel(options);

		int playerCount = gameOptions.getSeatCount();
		// Private models are indexed by seat, so with two seats the array holds the models built
		// with indexes 0 and 1.
		EmpirePrivateModel[] privateModels = new EmpirePrivateModel[playerCount];
		for (int i = 0; i < playerCount; i++) {
			privateModels[i] = new EmpirePrivateModel(options, i);
		}
		return new EmpireModel(options, hiddenModel, publicModel, privateModels);
	}

	@Override
	public ContestEvaluator<EmpireModel> ratingFor(Stage stage) {
		
		// Stages other than GAME and MATCH leave this null, so callers receive no evaluator for
		// them.
		ContestEvaluator<EmpireModel> result = null;

		switch (stage) {

		case GAME:
			result = new EmpireGameResultFactory();
			break;

		case MATCH:
			result = new EmpireMatchResultFactory();
			break;

		}

		return result;
	}

}
