package org.fenrenex.game.controller.local;

import org.fenrenex.event.Handle;
import org.fenrenex.game.handler.GameHandler;
import org.fenrenex.game.handler.ModelConsumer;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.StageListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;

/**
 * Controller for one seat of a game model.
 *
 */
public interface LocalController extends ModelConsumer {
    Handle addLifecycleListener(LifecycleListener lifecycleListener);

    /**
     * Subscribes to stage transitions of the public model.
     */
    Handle addStageListener(StageListener lifecycleListener);

    void dispose();

    /**
     * BaseLocalController throws UnsupportedOperationException from applyMove, onMoveStart and
     * onMoveEnd; a controller that takes moves overrides them.
     */
    void applyMove(Move move);

    boolean isActive();

    void onMoveStart();

    void onMoveEnd();

    /**
     * Subscribes to the activity of the seat, i.e. whether it may move now.
     */
    Handle addActivityListener(ActivityListener listener);

    GameModel getModel();

    int getSeatIndex();

    GameHandler getHandler();
}
