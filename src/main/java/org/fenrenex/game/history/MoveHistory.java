package org.fenrenex.game.history;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.game.move.PlayerMove;

/**
 * Moves are kept in segments, and addMove always appends to the last segment.
 */
public class MoveHistory {

	private final List<List<PlayerMove>> moves;

	public MoveHistory() {
		moves = new ArrayList<>();
	}

	public void clear() {
		this.moves.clear();
	}

	/**
	 * Only the outer list is copied; the segment lists are the same objects as in the argument.
	 */
	public void restore(List<List<PlayerMove>> moves) {
		clear();
		this.moves.addAll(moves);
	}

	/**
	 * Add a new move to the current segment, starting one if there is none.
	 * @param move Actual move
	 */
	public void addMove(PlayerMove move) {
		if (moves.size() == 0)
			startSegment();
		moves.get(moves.size() - 1).add(move);
	}

	public List<List<PlayerMove>> getMoves() {
		return moves;
	}

	/**
	 * With no segment yet, this returns a new empty list that is not stored, so adding to it
	 * records nothing.
	 */
	public List<PlayerMove> getCurrent() {
		return moves.size() == 0 ? new ArrayList<>() : moves
				.get(moves.size() - 1);
	}

	public void startSegment() {
		moves.add(new ArrayList<>());
	}

}
