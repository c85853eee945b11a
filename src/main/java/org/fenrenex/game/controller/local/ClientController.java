package org.fenrenex.game.controller.local;

import org.fenrenex.event.EventListeners;
import org.fenrenex.event.Handle;
import org.fenrenex.game.handler.GameHandler;
import org.fenrenex.game.lifecycle.Callback;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.session.SeatContext;

/**
 * The class extends {@link BaseLocalController}.
 * Moves are passed on to a {@link SeatContext} and the activity reported by a
 * {@link ControllerState} is passed on to the lifecycle listeners.
 *
 */
public class ClientController extends BaseLocalController {
    private final EventListeners handles = new EventListeners();

    private final ControllerState state;

    private final SeatContext seatContext;

    private Callback callback;

    /**
     * @see SeatContext
     * @param model this is the model for the game
     * @param seatIndex this is the index of the current player
     * @param game game handler
     * @param state state that tells whether the player is active
     * @param seatContext this is the seat context of the game session for the current player
     */
    public ClientController(GameModel model, int seatIndex, GameHandler game, ControllerState state, SeatContext seatContext) {
        super(model, seatIndex, game);
        this.state = state;
        this.seatContext = seatContext;
        // The proxy is fetched once, and every activity change of the state is reported to the
        // lifecycle listeners through it.
        LifecycleListener l = getLifecycleProxy();

        handles.add(state.addActivityListener(new ActivityListener() {
            @Override
            public void activated() {
                l.activityStarted();
                if (callback != null)
                    callback.call();
            }

            @Override
            public void deactivated() {
                l.activityEnded();
            }
        }));
    }

    /**
     * Dispose all listeners on remove
     */
    @Override
    public void dispose() {
        // Model subscriptions are removed first, then the activity subscription; the state itself
        // is not stopped here.
        super.dispose();
        handles.removeAll();
    }

    /**
     * Wrapper for {@link ClientController#seatContext}
     * @param move target move
     */
    @Override
    public void applyMove(Move move) {
        // Moves go through the seat context, which reports moveStarted before performing them,
        // rather than straight to the model.
        seatContext.submitMove(move);
    }

    @Override
    public Handle addActivityListener(ActivityListener listener) {
        return state.addActivityListener(listener);
    }

    /**
     * Called back each time the seat becomes active.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Wrapper for {@link ClientController#state}
     * @return false when player is not active
     */
    @Override
    public boolean isActive() {
        // Activity comes from the state, unlike BaseLocalController, which always reports false.
        return state.isActive();
    }

    /**
     * Wrapper for {@link ClientController#seatContext}
     */
    @Override
    public void onMoveStart() {
        seatContext.resume();
    }

    /**
     * Wrapper for {@link ClientController#seatContext}
     */
    @Override
    public void onMoveEnd() {
        seatContext.continuePlay();
    }
}
