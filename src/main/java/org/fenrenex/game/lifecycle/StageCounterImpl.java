/*
 * Serializable holder of per-stage counts. Plain setters store, and getters return, the match,
 * game, round, turn and move numbers, and toString prints them together with a session count.
 */
package org.fenrenex.game.lifecycle;

import java.io.Serializable;

public class StageCounterImpl implements Serializable, StageCounter
{

	/**
	 * A fixed serial version keeps counters serialized earlier readable, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 8032155019612096230L;

	private int sessionCount;
	
	private int matchCount;
	
	private int gameCount;
	
	private int roundCount;
	
	private int turnCount;
	
	private int moveCount;

	/**
	 * Values are stored exactly as given, and nothing checks that counts are non-negative or
	 * increasing.
	 */
	@Override
	public int getMatchCount()
	{
		return matchCount;
	}

	@Override
	public int getGameCount()
	{
		return gameCount;
	}

	@Override
	public int getRoundCount()
	{
		return roundCount;
	}

	@Override
	public int getTurnCount()
	{
		return turnCount;
	}

	@Override
	public int getMoveCount()
	{
		return moveCount;
	}

	@Override
	public void setMatchCount(int matchCount)
	{
		this.matchCount = matchCount;
	}

	@Override
	public void setGameCount(int gameCount)
	{
		this.gameCount = gameCount;
	}

	@Override
	public void setRoundCount(int roundCount)
	{
		this.roundCount = roundCount;
	}

	@Override
	public void setTurnCount(int turnCount)
	{
		this.turnCount = turnCount;
	}

	@Override
	public void setMoveCount(int moveCount)
	{
		this.moveCount = moveCount;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("StageCounter[");
		sb.append("session=").append(sessionCount).append(',');
		sb.append("match=").append(matchCount).append(',');
		sb.append("game=").append(gameCount).append(',');
		sb.append("round=").append(roundCount).append(',');
		sb.append("turn=").append(turnCount).append(',');
		sb.append("move=").append(moveCount).append(']');
		return sb.toString();
	}
}
