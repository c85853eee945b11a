/*
 * Runs game sessions over a minimal turn game and the hand-driven TaskQueue, so every scheduled
 * step happens inside queue.drain on the test thread. TurnModel marks one seat active at a time.
 * TurnGame moves that seat on at each turn end and, once both seats have moved, starts a new round
 * or ends the match. The EndTurn move asks the game for the next turn. startMatch builds the
 * factory, a registry whose "@Bot" robots always answer EndTurn, and a controller factory. The
 * tests then seat two robots, or a human and a robot, and check the move history, the stage
 * counters and the start of a new match.
 */
package org.fenrenex.game.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.fenrenex.game.AbstractGame;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.GameMoves;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.local.LocalController;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.handler.DefaultFactory;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.model.GameModelImpl;
import org.fenrenex.game.model.HiddenModelImpl;
import org.fenrenex.game.model.PrivateModelImpl;
import org.fenrenex.game.model.PublicModelImpl;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptionsImpl;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.rating.ContestEvaluator;
import org.fenrenex.game.robot.RobotFactoryRegistry;
import org.fenrenex.game.robot.RobotStrategy;
import org.junit.Test;

/**
 * A two-seat game in which every move ends the turn and the match ends after two rounds.
 */
public class GameSessionTest {

    static class TurnModel extends GameModelImpl<HiddenModelImpl, PublicModelImpl, PrivateModelImpl> {
        /**
         * Index of the seat whose turn it is, reset to 0 by onRoundStart; once it reaches the
         * player count, no seat is active.
         */
        int current;

        TurnModel() {
            super(new HiddenModelImpl(), new PublicModelImpl(),
                    new PrivateModelImpl[] { new PrivateModelImpl(), new PrivateModelImpl() });
        }

        @Override
        public boolean isPlayerActive(int playerIndex) {
            return playerIndex == current;
        }
    }

    static class TurnGame extends AbstractGame<TurnModel> {
        TurnGame(TurnModel model) {
            super(model);
        }

        @Override
        public GameMoves getHandler() {
            return new GameMoves() {
            };
        }

        @Override
        protected void onRoundStart() {
            getModel().current = 0;
        }

        @Override
        protected void onTurnEnd() {
            TurnModel model = getModel();
            // With two seats, moves by seats 0 and 1 bring current to 2. At round count 0 a new
            // round starts; after seats 0 and 1 move again, the round count is 1 and the match
            // ends. That gives the four moves 0, 1, 0, 1 the robot test expects.
            if (++model.current < model.getPlayerCount())
                return;
            if (model.getStageCounter().getRoundCount() >= 1)
                enterMatch();
            else
                enterRound();
        }
    }

    static class EndTurn implements Move {
        @Override
        public MoveResult apply(int seatNo, MoveContext game) {
            // Only a TurnGame context is moved on; any other context gets SUCCESS with no effect.
            if (game instanceof TurnGame)
                ((TurnGame) game).enterTurn();
            return MoveResult.SUCCESS;
        }
    }

    private final TaskQueue queue = new TaskQueue();

    private TurnModel model;

    private GameSession startMatch() {
        GameFactory<TurnGame, TurnModel> factory = new GameFactory<TurnGame, TurnModel>() {
            @Override
            public TurnModel createModel(org.fenrenex.game.option.GameOptions options) {
                // The created model is kept in the test's field so the tests can read its stage
                // and counters.
                model = new TurnModel();
                return model;
            }

            @Override
            public TurnGame createGame(TurnModel model) {
                return new TurnGame(model);
            }

            @Override
            public ContestEvaluator<TurnModel> ratingFor(Stage stage) {
                return m -> null;
            }
        };
        RobotFactoryRegistry<TurnModel> robots = new RobotFactoryRegistry<>();
        robots.register("@Bot", null, (m, seat, info) -> new RobotStrategy() {
            @Override
            public Move chooseMove() {
                return new EndTurn();
            }

            @Override
            public void dispose() {
            }
        }, true);
        // Each slot hands out the local controller it wraps and disposes of that controller along
        // with itself.
        ControllerFactory controllers = new ControllerFactory(context -> new GameSlot() {
            @Override
            public LocalController getController() {
                return context;
            }

            @Override
            public void dispose() {
                context.dispose();
            }
        }, new DefaultFactory<TurnModel>(), robots);

        GameOptionsImpl options = new GameOptionsImpl() {
            @Override
            public long getGameId() {
                return 1;
            }

            @Override
            public String describe() {
                return "two seats";
            }
        };
        options.setSeatCount(2);

        GameSession session = new GameSession(factory, controllers, queue);
        session.startMatch(options, 0, new GameSeed(2));
        return session;
    }

    @Test
    public void robotsPlayTheMatchTurnByTurn() {
        GameSession session = startMatch();
        session.addRobotPlayer(new PlayerInfo("@Bot", 0, true), new PlayerOptionsImpl());
        session.addRobotPlayer(new PlayerInfo("@Bot", 1, true), new PlayerOptionsImpl());
        // Drains until no task is left, so both robots play the whole match before the asserts.
        queue.drain();

        List<List<PlayerMove>> history = session.getMoveHistory();
        assertEquals(1, history.size());
        int[] seats = history.get(0).stream().mapToInt(PlayerMove::getSeat).toArray();
        assertTrue(Arrays.equals(new int[] { 0, 1, 0, 1 }, seats));
        StageCounter counter = model.getStageCounter();
        assertEquals(1, counter.getRoundCount());
        assertEquals(1, counter.getTurnCount());
        assertEquals(Stage.MATCH, model.getStage());
        assertEquals(1, session.getMatchResult().getGameCount());
    }

    @Test
    public void humanSeatStartsTheNextMatchByContinuing() {
        GameSession session = startMatch();
        GameSlot human = session.addPlayer(new PlayerInfo("human", 0, false), new PlayerOptionsImpl());
        session.addRobotPlayer(new PlayerInfo("@Bot", 1, true), new PlayerOptionsImpl());
        LocalController controller = human.getController();
        // Each pass makes the human's move and drains the queue so the robot's answer runs too,
        // until the match stage is reached.
        while (model.getStage() != Stage.MATCH) {
            assertTrue(controller.isActive());
            controller.applyMove(new EndTurn());
            queue.drain();
        }
        assertFalse(controller.isActive());
        assertEquals(0, model.getStageCounter().getMatchCount());

        // Ending the move while the game is in its match stage starts the next match, which
        // restarts play with seat 0 active.
        controller.onMoveEnd();
        queue.drain();

        assertEquals(1, model.getStageCounter().getMatchCount());
        assertEquals(Stage.MOVE, model.getStage());
        assertTrue(controller.isActive());
    }
}
