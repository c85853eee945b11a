package org.fenrenex.game.test;

/**
 * An action queued for the scenario player with the given id.
 */
public class TestElement {

    private final GameAction action;

    private final int playerId;

    public TestElement(GameAction action, int playerId) {
        this.action = action;
        this.playerId = playerId;
    }

    public GameAction getAction() {
        return action;
    }

    public int getPlayerId() {
        return playerId;
    }
}
