package org.fenrenex.game.controller.local;

import org.fenrenex.event.EventListeners;
import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageListener;
import org.fenrenex.game.lifecycle.StageTransition;
import org.fenrenex.game.lifecycle.Startable;
import org.fenrenex.game.lifecycle.Transition;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.session.SeatContext;

/**
 * This class tracks the {@link Stage#MOVE} stage. It will notify an
 * {@link ActivityListener} as soon as the game enter into the move stage and
 * will notify it again as soon as the move stage ends, when a move is
 * dispatched, when the seat is stopped or when the game is not active anymore.
 * 
 */
public class MoveStageTracker implements ControllerState {
    private final PriorityListenerList<ActivityListener> activityListeners;

    private final EventListeners handles;

    private final SeatContext seatContext;

    private boolean active;

    private boolean stopped;

    private boolean moveInProgress;


    /**
     * Subscribes to activation, stage, move and seat start/stop events, then checks once, so a
     * tracker created during the move stage starts out active.
     */
    public MoveStageTracker(SeatContext seatContext) {
        this.seatContext = seatContext;
        activityListeners = new PriorityListenerList<>(
                ActivityListener.class);
        GameModel<?, ?, ?> model = seatContext.getModel();
        PublicModel publicModel = model.getPublicModel();
        PrivateModel privateModel = model.getPrivateModel(seatContext.getSeatIndex());
        handles = new EventListeners();
        // All handles are kept so that stop can remove them together.
        handles.add(publicModel.addActivatableListener(createActivatable()));
        handles.add(publicModel.addStageListener(createStageListener()));
        handles.add(seatContext.addMoveListener(createMoveListener()));
        handles.add(privateModel.addLifecycleListener(createStartable()));
        tryActivate();
    }

    /**
     * Add new activity listener
     * @param lifecycle listener for subscribing
     * @return handle of the subscription
     */
    @Override
    public Handle addActivityListener(ActivityListener lifecycle) {
        return activityListeners.subscribe(lifecycle);
    }

    /**
     * Removes all listeners registered by this tracker.
     */
    @Override
    public void stop() {
        // Stop only unsubscribes; the active flag keeps its last value and no deactivated event is
        // sent.
        handles.removeAll();
    }

    /**
     * Shows state of a player
     * @return "true" while the player may make a move
     */
    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Wrapper for {@link MoveStageTracker#tryActivate()} and {@link MoveStageTracker#tryDeactivate()}
     * @return "Activatable" class
     */
    private Activatable createActivatable() {
        return new Activatable() {
            @Override
            public void activate() {
                tryActivate();
            }

            @Override
            public void deactivate() {
                tryDeactivate();
            }

        };
    }

    /**
     * Tries to activate when the {@link Stage#MOVE} stage starts and deactivates when it ends
     * @return stage listener for the move stage
     */
    private StageListener createStageListener() {
        return new StageListener() {
            @Override
            public void stageTransition(StageTransition t) {
                // Transitions of other stages are ignored; any transition of MOVE other than START
                // deactivates.
                if (t.getStage() == Stage.MOVE) {
                    if (t.getTransition() == Transition.START) {
                        tryActivate();
                    } else {
                        tryDeactivate();
                    }
                }
            }
        };
    }

    /**
     * Wrapper for {@link MoveStageTracker#setMoveInProgress(boolean)} and {@link MoveStageTracker#tryDeactivate()}
     * @return the class for handling a move
     */
    private MoveListener createMoveListener() {
        return new MoveListener() {
            @Override
            public void moveCompleted(MoveResult result) {
                // Completion only clears the flag. The seat becomes active again only on a later
                // activate, stage start or seat start.
                setMoveInProgress(false);
            }

            @Override
            public void moveStarted() {
                // The flag is set first, so any tryActivate run from the deactivated listeners
                // finds the move in progress and stays inactive.
                setMoveInProgress(true);
                tryDeactivate();
            }
        };
    }

    /**
     * Wrapper for {@link MoveStageTracker#setStopped(boolean)}
     * @return instance of {@link Startable}
     */
    private Startable createStartable() {
        return new Startable() {

            @Override
            public void start() {
                setStopped(false);
            }

            @Override
            public void stop() {
                setStopped(true);
            }
        };
    }

    /**
     * Records whether this seat is stopped and updates the "active" state
     * @param stopped shows state of the player
     */
    void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (stopped)
            tryDeactivate();
        else
            tryActivate();
    }

    /**
     * Sets flag for checking that any move is in progress
     * @param moveInProgress shows that a move of this seat is being dispatched
     */
    void setMoveInProgress(boolean moveInProgress) {
        // moveStarted and moveCompleted must alternate; with assertions enabled, a second start
        // without a completion fails here.
        assert (this.moveInProgress != moveInProgress);
        this.moveInProgress = moveInProgress;
    }

    /**
     * Becomes active when no move is in progress, the seat is not stopped, the
     * public model is active and in the move stage and the player is active;
     * then notifies the activity listeners
     */
    void tryActivate() {
        // This is a no-op while active, so listeners get one activated event per activation.
        if (!active) {
            GameModel<?, ?, ?> model = seatContext.getModel();
            int seatIndex = seatContext.getSeatIndex();
            PublicModel publicModel = model.getPublicModel();
            // All five conditions must hold; if any one fails, the tracker stays inactive without
            // notifying.
            active = !moveInProgress && !stopped && publicModel.isActive()
                    && publicModel.getStage() == Stage.MOVE
                    && model.isPlayerActive(seatIndex);
            if (active) {
                activityListeners.getProxy().activated();
            }
        }
    }

    /**
     * Becomes inactive and notifies the activity listeners
     */
    void tryDeactivate() {
        // Notifies only on a real change from active to inactive.
        if (active) {
            active = false;
            activityListeners.getProxy().deactivated();
        }
    }
}
