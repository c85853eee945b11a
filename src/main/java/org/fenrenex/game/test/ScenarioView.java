package org.fenrenex.game.test;

import org.fenrenex.game.model.GameModel;

/**
 * Handle a scenario test uses to reach a player's model and close it.
 */
public interface ScenarioView {

    void close();

    /**
     *
     * @return the model associated with this view
     */
    GameModel<?, ?, ?> getModel();
}
