package org.fenrenex.game.controller.server;

import org.fenrenex.game.Game;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageCounterImpl;
import org.fenrenex.game.lifecycle.StageTransition;
import org.fenrenex.game.lifecycle.Transition;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.util.RandomGenerator;

/**
 * A "server side" implementation of a game controller.
 *
 */
public class GameServerController<G extends Game<M>, M extends GameModel<?, ?, ?>>
        implements ServerController {

    /**
     * Use a repeatable series of random values as primary inputs for a game.
     *
     * @param model     this is the model for the game
     * @param gameSeeds this is the game seeds
     */
    public static void initialize(GameModel<?, ?, ?> model, GameSeed gameSeeds) {
        // A new counter starts all stage counts over.
        model.getPublicModel().setStageCounter(new StageCounterImpl());
        // The game seed drives the hidden model and player seed i drives private model i, so the
        // same GameSeed replays the same random values.
        model.getHiddenModel().setRandomGenerator(
                new RandomGenerator(gameSeeds.getGameSeed()));
        int playerCount = model.getPlayerCount();
        for (int i = 0; i < playerCount; i++) {
            PrivateModel privateModel = model.getPrivateModel(i);
            privateModel.setRandomGenerator(new RandomGenerator(gameSeeds
                    .getPlayerSeed(i)));
        }
    }

    private final G game;

    private final M model;

    private final int seatCount;

    /**
     * Class constructor
     * @param game the game
     */
    public GameServerController(G game) {
        this.game = game;
        this.model = game.getModel();
        seatCount = model.getPlayerCount();
    }

    /**
     * getter for the game
     * @return the game this controller runs
     */
    public G getGame() {
        return game;
    }

    /**
     * getter for game model
     * @return "GameModel" game model instance
     */
    public M getModel() {
        return model;
    }

    /**
     * getter for quantity of seats
     * @return int value, quantity of seats
     */
    public int getSeatCount() {
        return seatCount;
    }

    /**
     * get player's information and options. And set appropriate seat on the place
     * @param playerInfo player's info
     * @param options player's options
     * @return index of the seat on the place
     * @see GameServerController#game
     */
    @Override
    public int assignSeat(PlayerInfo playerInfo, PlayerOptions options) {
        return game.assignSeat(playerInfo, options);
    }

    /**
     * method for updating public game model
     */
    @Override
    public void update() {
        PublicModel publicModel = model.getPublicModel();
        // The model is active exactly while every seat has a player; only a change in that
        // condition toggles it.
        if (publicModel.isActive()) {
            if (!allSeatsAssigned()) {
                deactivateModel(publicModel);
            }
        } else {
            if (allSeatsAssigned()) {
                activateModel(publicModel);
            }
        }
        onAdvance();
    }

    /**
     * Method that activates public model
     * @param publicModel public model for reset
     */
    protected void activateModel(PublicModel publicModel) {
        // The flag is set before activate() so that listeners checking isActive, such as
        // MoveStageTracker, already see the model as active.
        publicModel.setActive(true);
        publicModel.getActivatable().activate();
        // Only the first activation starts the session; later activations only resume.
        if (publicModel.getStage() == Stage.NONE) {
            publicModel.setStage(Stage.SESSION);
            enterStages();
            // advance is skipped while the target stage is DONE.
            if (model.getTargetStage() != Stage.DONE) {
                advance();
            }
        }
    }

    /**
     * Deactivates public model
     * @param publicModel public model for reset
     */
    protected void deactivateModel(PublicModel publicModel) {
        publicModel.setActive(false);
        publicModel.getActivatable().deactivate();
    }

    /**
     * Method checks that all seats are assigned properly
     * @return check result represented by boolean value
     */
    private boolean allSeatsAssigned() {
        boolean result = false;
        TableModel tableModel = model.getPublicModel().getTableModel();
        for (int i = 0; i < seatCount; i++) {
            // A seat counts as assigned once it has a PlayerInfo; with no seats the result is
            // true.
            if (tableModel.getPlayerInfo(i) == null)
                return result;
        }
        result = true;
        return result;
    }

    /**
     * Passes the move to the controller of the seat that made it
     * @param move player's movement
     */
    protected void dispatchMove(PlayerMove move) {
        // The move goes to the controller of the seat that made it, taken from that seat's private
        // model.
        PrivateModel privateModel = model.getPrivateModel(move.getSeat());
        Controller controller = privateModel.getController();
        controller.onMove(move);
    }

    @Override
    public MoveResult applyMove(int seatIndex, Move move) {
        // Moves are accepted only in the MOVE stage; otherwise IllegalStateException is thrown.
        if (model.getStage() != Stage.MOVE)
            throw new IllegalStateException("Stage: " + model.getStage());
        // The move is first applied through the handler. Only on success does the game apply it,
        // and that result replaces the first one.
        MoveResult result = move.apply(seatIndex, game.getHandler());
        if (result.isSuccess()) {
            result = game.applyMove(seatIndex, move);
        } else {
            reportFailure(seatIndex, move, result);
        }
        // Dispatched even when the move failed, so the seat's controller still gets the completion
        // of the move it started.
        dispatchMove(new PlayerMove(seatIndex, move, result));
        advance();
        return result;
    }

    /**
     * Method makes notification about error in movement
     * @param seatIndex Seat index number of the current player
     * @param move Preferred move for the current
     * @param result Result of the movement
     */
    protected void reportFailure(int seatIndex, Move move, MoveResult result) {
        // Overridable; here it only writes to standard error.
        System.err.println("warning, move " + move + " failed: "
                + result.toString() + ", model: " + model);
    }

    /**
     * Leaves the stages the game has finished and, unless the session stage is
     * reached, enters the following ones; repeats while the target stage is not DONE
     */
    public void advance() {
        // Runs at least once, and each pass ends finished stages. Counters are incremented only
        // outside SESSION, because incrementCounters throws for stages it has no counter for.
        do {
            leaveStages();

            if (model.getStage() != Stage.SESSION) {
                incrementCounters();
                onAdvance();
            }
        } while (model.getTargetStage() != Stage.DONE);
    }

    /**
     * Method for incrementing stage counters and entering the next stages
     */
    protected void incrementCounters() {
        PublicModel publicModel = getModel().getPublicModel();
        StageCounter stageCounter = publicModel.getStageCounter();

        // Counting one level resets all inner ones. At round 2, turn 5, move 3, the ROUND case
        // gives round 3, turn 0, move 0.
        switch (publicModel.getStage()) {
        case MATCH:
            stageCounter.setMatchCount(stageCounter.getMatchCount() + 1);
            stageCounter.setGameCount(0);
            stageCounter.setRoundCount(0);
            stageCounter.setTurnCount(0);
            stageCounter.setMoveCount(0);
            break;
        case GAME:
            stageCounter.setGameCount(stageCounter.getGameCount() + 1);
            stageCounter.setRoundCount(0);
            stageCounter.setTurnCount(0);
            stageCounter.setMoveCount(0);
            break;
        case ROUND:
            stageCounter.setRoundCount(stageCounter.getRoundCount() + 1);
            stageCounter.setTurnCount(0);
            stageCounter.setMoveCount(0);
            break;
        case TURN:
            stageCounter.setTurnCount(stageCounter.getTurnCount() + 1);
            stageCounter.setMoveCount(0);
            break;
        case MOVE:
            stageCounter.setMoveCount(stageCounter.getMoveCount() + 1);
            break;
        // Any other stage, such as SESSION, has no counter and is rejected.
        default:
            throw new RuntimeException("Illegal 'next' "
                    + publicModel.getStage());
        }

        // Restarts the counted stage and enters the stages inside it.
        enterStages();
    }

    /**
     * Ends the current stage and every enclosing stage while the stage reported
     * by the game is above it, then lets the game finish its step
     */
    protected void leaveStages() {
        // The current stage always ends. game.getStage is read again after each END, since
        // listeners may change it.
        notifyTransition(Transition.END);
        Stage newTargetStage = game.getStage();
        PublicModel publicModel = model.getPublicModel();
        Stage currentStage = publicModel.getStage();
        // Steps outward while the game's stage lies before the current one; the reported stage
        // itself is ended and left as current.
        while (newTargetStage.compareTo(currentStage) < 0) {
            currentStage = currentStage.previous();
            publicModel.setStage(currentStage);
            notifyTransition(Transition.END);
            newTargetStage = game.getStage();
        }
        // Called once per leaveStages, after all stage ends.
        game.finish();
    }

    /**
     * Starts the current stage and the stages below it while the target stage is DONE
     */
    protected void enterStages() {
        PublicModel publicModel = model.getPublicModel();
        Stage currentStage = publicModel.getStage();
        // The current stage is always started. Descent stops when a START listener sets another
        // target stage or the next stage is DONE.
        do {
            publicModel.setStage(currentStage);
            notifyTransition(Transition.START);
            currentStage = currentStage.next();
        } while (currentStage != Stage.DONE
                && model.getTargetStage() == Stage.DONE);
    }

    /**
     * Notifies the stage listener of a transition of the current stage. At the end
     * of a move the random generators of the players are synced, at the end of a
     * game the model is reseeded.
     * @param transition current stage transition
     */
    private void notifyTransition(Transition transition) {
        PublicModel publicModel = model.getPublicModel();
        Stage currentStage = model.getStage();
        // The listener is told before the generators are synced or the model is reseeded.
        publicModel.getStageListener().stageTransition(StageTransition.of(currentStage, transition));

        if (transition == Transition.END) {
            if (currentStage == Stage.MOVE) {
                int playerCount = model.getPlayerCount();
                for (int i = 0; i < playerCount; i++) {
                    PrivateModel pm = model.getPrivateModel(i);
                    // After each move, every player's generator is synced.
                    pm.getRandomGenerator().syncMinor();
                }
            }

            if (currentStage == Stage.GAME) {
                // Each finished game reseeds the model.
                model.reseed();
            }
        }
    }

    /**
     * Hook called after each update and after each advance step
     */
    protected void onAdvance() {

    }

    /**
     * Stop the game
     */
    @Override
    public void stop() {
        game.dispose();
    }

    /**
     * Start the game session
     */
    @Override
    public void startSession() {
        game.startSession();
    }

}
