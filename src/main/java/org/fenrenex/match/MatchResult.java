/*
 * Records one user's play of a match: the overall result, the completion and rating dates, and
 * each game's result with its moves. Game results and moves are parallel lists that grow together.
 * The record can report whether it is finished and can render itself as JSON.
 */
package org.fenrenex.match;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.json.JsonSerializer;

/**
 * Results of a play by a given user for a given match of one or more games.
 * Note that the results are known for each played game.
 */
public class MatchResult implements Serializable, Cloneable {

	private static final long serialVersionUID = -1603165470354872265L;

	private int matchId;

	private int userId;

	private String userName;

	private ContestResult matchResult;

	private Date completedAt;

	/**
	 * Set once the result has been counted in the ratings, so it is rated only once.
	 */
	private Date ratedTime;

	private List<ContestResult> gameResults;

	private List<List<PlayerMove>> gameMoves;

	/**
	 * Creates empty game lists; the no-argument constructor leaves them null, so game methods need
	 * them set some other way.
	 */
	public MatchResult(int id, int user) {
		matchId = id;
		userId = user;
		gameResults = new ArrayList<ContestResult>();
		gameMoves = new ArrayList<List<PlayerMove>>();
	}

	public MatchResult() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the fields only, so the clone shares the same result lists and
		// dates.
		return super.clone();
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public ContestResult getMatchResult() {
		return matchResult;
	}

	public void setMatchResult(ContestResult matchResult) {
		this.matchResult = matchResult;
	}

	public Date getCompletedAt() {
		return completedAt;
	}

	public void setCompletedAt(Date completedAt) {
		this.completedAt = completedAt;
	}

	public Date getRatedTime() {
		return ratedTime;
	}

	public void setRatedTime(Date ratedTime) {
		this.ratedTime = ratedTime;
	}

	public int getGameCount() {
		return gameResults.size();
	}

	public ContestResult getGameResult(int index) {
		// An index past the end gives null instead of throwing; a negative index still throws from
		// the list.
		return index < gameResults.size() ? gameResults.get(index) : null;
	}

	/**
	 * Result and moves are added at the same index, which keeps the two lists aligned.
	 */
	public void addGameResult(ContestResult gameResult, List<PlayerMove> moves) {
		gameResults.add(gameResult);
		gameMoves.add(moves);
	}

	/**
	 * Finished means the match result is set and every game result is present and team-based. A
	 * missing match result or game result also prints a note to standard error. A set match result
	 * with no games counts as finished.
	 */
	public boolean isFinished() {
		if (matchResult == null) {
			System.err.println("missing match result");
			return false;
		}
		for (ContestResult gameResult : gameResults) {
			if (gameResult == null) {
				System.err.println("missing game result");
				return false;
			}
			if (!gameResult.isTeamBased())
				return false;
		}
		return true;
	}

	@Override
	public String toString() {
		try {
			JsonSerializer serializer = new JsonSerializer();
			String json = serializer.toJson(this);
			return json;
		} catch (IOException e) {
			// The serializer's IOException is rethrown unchecked, because toString cannot declare
			// it.
			throw new RuntimeException(e);
		}
	}
}
