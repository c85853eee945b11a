package org.fenrenex.game.controller.local;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.session.SeatContext;
import org.fenrenex.util.Stoppable;

/**
 * Seat context for one player that reports that player's moves to the move listeners. Call stop to
 * remove the subscription on the private model.
 */
public abstract class AbstractLocalController implements SeatContext, Stoppable {
    private final GameModel<?, ?, ?> model;

    private final int playerIndex;

    private final Handle handle;

    private final PriorityListenerList<MoveListener> moveListeners;

    /**
     * @param model this is the model for the game
     * @param playerIndex this is the index of the current player
     * @see SeatContext
     */
    public AbstractLocalController(GameModel<?, ?, ?> model, int playerIndex) {
        super();
        this.model = model;
        this.playerIndex = playerIndex;
        // The handle is kept so that stop can remove this subscription; stop does not clear the
        // move listeners.
        this.handle = model.getPrivateModel(playerIndex).addControllerListener(
                createControllerListener());
        moveListeners = new PriorityListenerList<>(
                MoveListener.class);
    }

    @Override
    public Handle addMoveListener(MoveListener listener) {
        return moveListeners.subscribe(listener);
    }

    /**
     * Report the result of a move of the current player to the move listeners
     * @param move target move
     */
    void onMove(PlayerMove move) {
        // Only the result of the move is passed on, not the move itself.
        MoveListener proxy = moveListeners.getProxy();
        proxy.moveCompleted(move.getResult());
    }

    /**
     * create a new control listener that keeps track of moves of the player
     * @return new control listener 
     */
    private Controller createControllerListener() {
        return new Controller() {

            @Override
            public void onMove(PlayerMove playerMove) {
                AbstractLocalController.this.onMove(playerMove);
            }
        };
    }

    @Override
    public void stop() {
        handle.remove();
    }

    /**
     * It is a wrapper for {@link AbstractLocalController#performMove(Move)} method
     * that first tells the move listeners that a move starts
     * @param move target move
     */
    @Override
    public void submitMove(Move move) {
        // moveStarted goes out before the move is performed. Listeners such as MoveStageTracker
        // therefore mark the move as in progress before its moveCompleted can arrive.
        moveListeners.getProxy().moveStarted();
        performMove(move);
    }

    @Override
    public int getSeatIndex() {
        return playerIndex;
    }

    @Override
    public GameModel<?, ?, ?> getModel() {
        return model;
    }

    /**
     * Apply move on model and notify all listeners in chain
     * @param move target move
     */
    protected abstract void performMove(Move move);
}
