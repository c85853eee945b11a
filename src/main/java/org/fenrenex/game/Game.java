package org.fenrenex.game;

import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.util.Named;

public interface Game<M extends GameModel<?, ?, ?>> extends Named {

	/**
	 * Assign the player to a seat.
	 * 
	 * @param player
	 *            player to assign
	 * @param prefs
	 *            player preference
	 * @return assigned seat
	 */
	int assignSeat(PlayerInfo player, PlayerOptions prefs);

	/**
	 * player is the seat index, the same value that assignSeat returns.
	 */
	MoveResult applyMove(int player, Move move);

	/**
	 * Rules handler that applyMove uses to check a move before the move is applied to the game.
	 */
	GameMoves getHandler();

	M getModel();

	void startSession();
	
	void finish();
	
	Stage getStage();	
	
	boolean isSimultaneous();

	/**
	 * Releases the game's subscriptions to its model.
	 */
	void dispose();
}
