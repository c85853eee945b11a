/*
 * Base game that keeps its lifecycle stage in its model, seats players and applies moves. The
 * constructor subscribes this object to the model's stage events and stores the subscription so
 * that dispose can remove it. It then marks the game DONE. startSession, enterMatch, enterRound
 * and enterTurn all pass through setStage, which combines the requested stage with the model's
 * target stage. applyMove checks each move against the rules handler first, then applies it to
 * this game, and records only moves that succeed both times.
 */
package org.fenrenex.game;

import org.fenrenex.event.EventListeners;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.table.TableModel;

/**
 * Abstract game implementation.
 * 
 * @param <M>
 *            type of the game model
 */
public abstract class AbstractGame<M extends GameModel<?, ?, ?>> extends
		StageAdapter implements Game<M>, MoveContext {
	private final M model;

	private final EventListeners subscriptions;

	public AbstractGame(M model) {
		this.model = model;
		this.subscriptions = new EventListeners();
		subscriptions.add(model.getPublicModel().addStageListener(this));
		finish();
	}

	@Override
	public void dispose() {
		subscriptions.removeAll();
	}

	@Override
	public M getModel() {
		return model;
	}

	@Override
	public int assignSeat(PlayerInfo player, PlayerOptions options) {
		int desired = options.getSeat();
		// validate the desired seat
		TableModel table = model.getPublicModel().getTableModel();
		// A seat of -1 or a taken seat falls back to the lowest free seat. For example, with 4
		// players and seats 0 and 1 taken, the result is 2.
		if (desired == -1 || table.getPlayerInfo(desired) != null) {
			int maxPlayers = model.getPlayerCount();
			for (desired = 0; desired < maxPlayers; desired++) {
				if (table.getPlayerInfo(desired) == null)
					return desired;
			}
			// Reached only when every seat from 0 to the player count minus one is occupied.
			throw new RuntimeException("No seat available");
		} else {
			return desired;
		}
	}

	private void setStage(Stage stage) {
		// Stage.min of the target and the requested stage decides what is stored, so the model's
		// target limits how far the game can move.
		model.setStage(Stage.min(model.getTargetStage(), stage));
	}

	@Override
	public void startSession() {
		setStage(Stage.SESSION);
	}

	public void enterMatch() {
		setStage(Stage.MATCH);
	}

	public void enterRound() {
		setStage(Stage.ROUND);
	}

	public void enterTurn() {
		setStage(Stage.TURN);
	}

	@Override
	public void finish() {
		model.setStage(Stage.DONE);
	}

	@Override
	public Stage getStage() {
		// Returns the model's target stage rather than the stage stored by setStage.
		return model.getTargetStage();
	}

	@Override
	public MoveResult applyMove(int seat, Move move) {
		// check the move against the rules
		GameMoves handler = getHandler();
		MoveResult result = move.apply(seat, handler);		
		// When the rules accept a move but this game rejects it, a warning is printed, nothing is
		// recorded, and the failing result is returned.
		if (result.isSuccess()) {			
			// apply the move to this game
			result = move.apply(seat, this);
			if (result.isSuccess()) {				
				PlayerMove playerMove = new PlayerMove(seat, move, result);
				model.getPublicModel().setLastMove(playerMove);
				model.getPublicModel().getPastMoves().add(playerMove);
			}
			else {
				System.err.println("WARNING: ILLEGAL MOVE ACCEPTED BY RULES " + move + ": " + result);
			}
			
		}
		else {
			System.err.println("WARNING: ILLEGAL MOVE REJECTED BY RULES " + move + ": " + result);
		}		
		return result;
	}
	
	@Override
	public boolean isSimultaneous() {		
		return false;
	}
}
