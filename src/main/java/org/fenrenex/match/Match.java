/*
 * Holds one match: its id, variant, software version, game seed, state, dates, counters and the
 * per-user results. It turns those results into ContestEntry or ContestResult lists for the whole
 * match or for one game. It also reports whether every user's result is finished.
 */
package org.fenrenex.match;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.rating.ContestEntry;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.util.SoftwareVersion;

/**
 * Describes a multi game "match" between a set of participants.
 */
public class Match implements Serializable {

	private static final long serialVersionUID = -8200186670742017414L;

	private int matchId;

	private long variantId;

	private SoftwareVersion version;

	private GameSeed seed;

	private MatchState state;

	private Date created;

	private Date closed;

	private Date archived;

	private int dispenseCount;

	private int openCount;

	private List<MatchResult> results;

	/**
	 * Starts a match in state NEW and sets its creation time to now; results stay null here.
	 */
	public Match(int matchId, long variantId, SoftwareVersion version, GameSeed seed) {
		this.matchId = matchId;
		this.variantId = variantId;
		this.version = version;
		this.seed = seed;
		state = MatchState.NEW;
		created = new Date();
	}

	/**
	 * Leaves every field at its default, including a null results list.
	 */
	public Match() {
	}

	public int getMatchId() {
		return matchId;
	}

	public GameSeed getSeed() {
		return seed;
	}

	public List<MatchResult> getResults() {
		return results;
	}

	/**
	 * Needs results to be non-null; each user gives one entry with their overall match result,
	 * which may itself be null.
	 */
	public List<ContestEntry> getResultEntries() {
		List<ContestEntry> entries = new ArrayList<ContestEntry>();
		for (MatchResult result : results)
			entries.add(new ContestEntry(result.getUserId(), result.getUserName(), result.getMatchResult()));
		return entries;
	}

	/**
	 * Unlike the overall version, this returns an empty list when results is null and skips users
	 * with no result for that game, so the list can be shorter than results.
	 */
	public List<ContestEntry> getResultEntries(int gameNumber) {
		List<ContestEntry> entries = new ArrayList<ContestEntry>();
		if (results != null) {
			for (MatchResult result : results) {
				ContestResult gameResult = result.getGameResult(gameNumber);
				if (gameResult != null) {
					entries.add(new ContestEntry(result.getUserId(), result.getUserName(), gameResult));
				}
			}
		}
		return entries;
	}

	/**
	 * Gives one entry per result, in the same order, so positions match the users; a user with too
	 * few games gets null. With game counts 3 and 1 and gameNumber 1, the list is [first user's
	 * game 1, null].
	 */
	public static List<ContestResult> gameResultsOf(List<MatchResult> results, int gameNumber) {
		List<ContestResult> entries = new ArrayList<ContestResult>();
		if (results != null) {
			for (MatchResult result : results) {
				if (result.getGameCount() > gameNumber)
					entries.add(result.getGameResult(gameNumber));
				else
					entries.add(null);
			}
		}
		return entries;
	}

	/**
	 * Also one entry per result, in order; a user whose match result is unset adds null.
	 */
	public static List<ContestResult> matchResultsOf(List<MatchResult> results) {
		List<ContestResult> entries = new ArrayList<ContestResult>();
		if (results != null) {
			for (MatchResult result : results) {
				entries.add(result.getMatchResult());
			}
		}
		return entries;
	}

	/**
	 * Stops at the first unfinished result. An empty list counts as complete, and results must be
	 * non-null.
	 */
	public boolean isComplete() {
		boolean complete = true;
		for (MatchResult result : results) {
			if (!result.isFinished()) {
				complete = false;
				break;
			}
		}
		return complete;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("Match: id=").append(matchId);
		b.append(",variant=").append(variantId);
		b.append(",version=").append(version);
		b.append(",state=").append(state);
		b.append("\n  seed=").append(seed);
		b.append("\n  ");
		b.append("created=").append(created);
		b.append(",closed=").append(closed);
		b.append(",archived=").append(archived);
		b.append("\n  dispensed=").append(dispenseCount);
		b.append(",open=").append(openCount);
		b.append("\n  Played before by:\n");
		// A null results list prints "-", while an empty list prints nothing under the heading.
		if (results == null)
			b.append("-");
		else {
			for (MatchResult result : results) {
				b.append(result.toString()).append("\n");
			}
		}
		return b.toString();
	}
}
