package org.fenrenex.gamestore.client;

import java.util.List;

import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;

/**
 * A played game as the store sends it: its variant, seed, the moves of each game and the final
 * model.
 */
public class LoadedGame {
	private final int id;

	private final long variant;

	private final GameSeed seed;

	private final List<List<PlayerMove>> moves;

	private final GameModel<?, ?, ?> model;

	public LoadedGame(int id, long variant, GameSeed seed, List<List<PlayerMove>> moves, GameModel<?, ?, ?> model) {
		this.id = id;
		this.variant = variant;
		this.seed = seed;
		this.moves = moves;
		this.model = model;
	}

	public List<List<PlayerMove>> getMoves() {
		return moves;
	}

	public GameModel<?, ?, ?> getModel() {
		return model;
	}
}
