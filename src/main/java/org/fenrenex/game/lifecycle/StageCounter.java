package org.fenrenex.game.lifecycle;

/**
 * Read and write access to the counters for matches, games, rounds, turns and moves.
 */
public interface StageCounter
{
	int getMoveCount();
	
	void setMoveCount(int moveCount);
	
	int getTurnCount();
	
	void setTurnCount(int turnCount);
	
	int getRoundCount();
	
	void setRoundCount(int roundCount);
	
	int getGameCount();
	
	void setGameCount(int gameCount);
	
	int getMatchCount();
	
	void setMatchCount(int matchCount);
}
