package org.fenrenex.game.model;

import org.fenrenex.event.Handle;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageHandler;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;

/**
 * The operations on the model of a game.
 */
public interface GameModel<Hidden extends HiddenModel, Public extends PublicModel, Private extends PrivateModel>
{
	/**
	 * Returns a Handle for this subscription.
	 */
	Handle addStageListener(StageHandler stageListener);
	
	Hidden getHiddenModel();

	/**
	 * Set the game's target stage. Note that this does not start the new stage.
	 */
	void setStage(Stage stage);
	
	Private getPrivateModel(int playerIndex);
	
	Public getPublicModel();
	
	boolean isPlayerActive(int playerIndex);

	int getPlayerCount();
	
	GameOptions getOptions();

	/**
	 * The current stage; it can differ from getTargetStage until the target stage is started.
	 */
	Stage getStage();
	
	Stage getTargetStage();

	/**
	 * Start all controllers.
	 */
	void startControllers();
	
	void startStageHandler();
	
	void stopStageHandler();
	
	PlayerMove getLastMove();

	/**
	 *  Reinitialize all random number generators.
	 */
	void reseed();
}
