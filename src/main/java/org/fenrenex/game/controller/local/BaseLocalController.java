package org.fenrenex.game.controller.local;

import org.fenrenex.event.EventListeners;
import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.handler.GameHandler;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.StageHandler;
import org.fenrenex.game.lifecycle.StageListener;
import org.fenrenex.game.lifecycle.Startable;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;

/**
 * Base implementation of {@link LocalController} that passes the events of the
 * models of its seat on to the registered lifecycle listeners
 */
public class BaseLocalController implements LocalController {

    private final PriorityListenerList<LifecycleListener> lifecycleListeners;

    /**
     * Not final because accept replaces the model; seatIndex stays the same.
     */
    private GameModel model;

    private final int seatIndex;

    private final GameHandler handler;

    private final EventListeners handles;

    /**
     * @param model this is the model for the game
     * @param seatIndex this is the index of the current player
     * @param game game handler
     */
    public BaseLocalController(GameModel model, int seatIndex,
            GameHandler game) {
        super();
        this.model = model;
        this.seatIndex = seatIndex;
        this.handler = game;
        lifecycleListeners = new PriorityListenerList<>(
                LifecycleListener.class);
        handles = new EventListeners();
        registerListeners();
    }

    /**
     * Removes the listeners from the old model and registers them on the given one
     */
    @Override
    public void accept(GameModel model) {
        // Old subscriptions are removed before the model changes, so events of the previous model
        // no longer reach the lifecycle listeners. The lifecycle listeners themselves are kept.
        handles.removeAll();
        this.model = model;
        registerListeners();
    }

    /**
     * Registers listeners on the public, private and game model that pass
     * activation, moves, start/stop and stage handler events to the lifecycle listeners
     */
    private void registerListeners() {
        // One proxy serves all four subscriptions below.
        final LifecycleListener l = lifecycleListeners.getProxy();
        PublicModel publicModel = model.getPublicModel();
        PrivateModel privateModel = model.getPrivateModel(seatIndex);
        handles.add(publicModel.addActivatableListener(new Activatable() {

            @Override
            public void activate() {
                l.modelActivated();
            }

            @Override
            public void deactivate() {
                l.modelDeactivated();
            }
        }));
        // Only moves of this seat arrive here, as reported by its private model.
        handles.add(privateModel.addControllerListener(new Controller() {

            @Override
            public void onMove(PlayerMove playerMove) {
                l.moveMade(playerMove);
            }
        }));
        handles.add(privateModel.addLifecycleListener(new Startable() {

            @Override
            public void stop() {
                l.seatStopped();
            }

            @Override
            public void start() {
                l.seatStarted();
            }
        }));
        handles.add(model.addStageListener(new StageHandler() {

            @Override
            public void start() {
                l.stageHandlerStarted();
            }

            @Override
            public void stop() {
                l.stageHandlerStopped();
            }
        }));
    }

    protected LifecycleListener getLifecycleProxy() {
        return lifecycleListeners.getProxy();
    }

    /**
     * Add new lifecycle listener 
     * @param lifecycleListener listener for subscribing
     * @return handle of the subscription
     */
    @Override
    public Handle addLifecycleListener(final LifecycleListener lifecycleListener) {
        return lifecycleListeners.subscribe(lifecycleListener);
    }

    /**
     * Notify the listener when the stage is updated
     * @param lifecycleListener listener for subscribing
     * @return handle of the subscription
     */
    @Override
    public Handle addStageListener(StageListener lifecycleListener) {
        // Subscribes on the current public model directly. The handle is not in handles, so accept
        // does not move it and dispose does not remove it.
        return model.getPublicModel().addStageListener(lifecycleListener);
    }

    @Override
    public GameModel getModel() {
        return model;
    }

    @Override
    public int getSeatIndex() {
        return seatIndex;
    }

    @Override
    public GameHandler getHandler() {
        return handler;
    }

    @Override
    public boolean isActive() {
        // A base controller never reports itself active; ClientController takes this from its
        // ControllerState.
        return false;
    }

    @Override
    public void applyMove(Move move) {
        // Only controllers that accept moves override this and the two move hooks below.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onMoveStart() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onMoveEnd() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Handle addActivityListener(ActivityListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispose() {
        // Removes only the model subscriptions; subscribed lifecycle listeners stay registered.
        handles.removeAll();
    }

}
