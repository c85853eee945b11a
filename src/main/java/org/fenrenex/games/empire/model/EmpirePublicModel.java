/*
 * Game state visible to all players: the current player, the winner, and a table of stat histories
 * indexed by player and stat. getValue exposes that table as the holder's value.
 */
package org.fenrenex.games.empire.model;

import java.util.List;

import org.fenrenex.game.model.PublicModelImpl;
import org.fenrenex.game.model.ValueHolder;
import org.fenrenex.games.empire.EmpireOptions;

public class EmpirePublicModel extends PublicModelImpl implements ValueHolder {

    private static final long serialVersionUID = -1499061000966513383L;

    private int currentPlayer;

    private EmpireStat[][] stats;
    
    private int winner;

    public EmpirePublicModel(EmpireOptions options) {
        int playerCount = options.getSeatCount();
        // There is one stat per unit type plus four more. For example, a configuration with 5 unit
        // types gives 9 stats per player.
        int statCount = options.getVariant().createConfiguration()
                .getUnitTypeArray().length + 4;
        // The table is indexed as stats[player][stat], and every cell starts as a new EmpireStat
        // with an empty history.
        this.stats = new EmpireStat[playerCount][statCount];
        for (int i = 0; i < playerCount; i++) {
            for (int j = 0; j < statCount; j++) {
                this.stats[i][j] = new EmpireStat();
            }
        }
    }

    /**
     * Leaves stats null and currentPlayer and winner at 0, so addStat and getStats throw on an
     * instance made this way.
     */
    public EmpirePublicModel() {
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(int currentPlayer) {
        this.currentPlayer = currentPlayer;
    }
    
    public void addStat(int playerId, int statId, Integer value) {
        // Appends to the history; a player or stat index out of range throws
        // ArrayIndexOutOfBoundsException.
        stats[playerId][statId].addValue(value);
    }

    public List<Integer> getStats(int playerId, int statId) {
        // Returns the stat's live history list, not a copy.
        return stats[playerId][statId].getHistory();
    }
    
    public int getWinner() {
        return winner;
    }
    
    public void setWinner(int player) {
        this.winner = player;
    }
    
    @Override
    public Object getValue() {
        return stats;
    }
}
