/*
 * Builds the seat slot for a player joining a session, either human or robot. Both paths read seat
 * index and model from the SeatContext, create a GameHandler for that seat, and wrap it with a
 * MoveStageTracker in a ClientController. The human path hands that controller to the injected
 * base factory. The robot path first looks up a handler factory by player name in the
 * RobotFactoryRegistry, then hands the controller to a RobotControllerFactory.
 */
package org.fenrenex.game.session;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.local.ClientController;
import org.fenrenex.game.controller.local.MoveStageTracker;
import org.fenrenex.game.handler.DefaultFactory;
import org.fenrenex.game.handler.Factory;
import org.fenrenex.game.handler.GameHandler;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.robot.PlayerTypeKey;
import org.fenrenex.game.robot.RobotControllerFactory;
import org.fenrenex.game.robot.RobotFactoryRegistry;
import org.fenrenex.game.test.ScenarioControllerFactory;

/**
 * Aggregates all supported player controllers.
 */
public class ControllerFactory {

    private final Factory seatCache;

    private final RobotFactoryRegistry robotRegistry;

    private final org.fenrenex.game.controller.local.ControllerFactory controllerFactory;

    private final ScenarioControllerFactory registry;

    private final org.fenrenex.game.controller.local.ControllerFactory baseFactory;

    private final Factory seatFactory;

    // ---------------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------------

    public ControllerFactory(
            org.fenrenex.game.controller.local.ControllerFactory baseFactory,
            Factory seatFactory,
            RobotFactoryRegistry robotRegistry) {
        this.baseFactory = baseFactory;
        this.seatFactory = seatFactory;
        // Every robot seat is wrapped in a RobotController, which on each activation casts the
        // seat's handler to RobotStrategy and applies the move it chooses.
        this.controllerFactory = new RobotControllerFactory();
        this.robotRegistry = robotRegistry;

        registry = new ScenarioControllerFactory();
        seatCache = new DefaultFactory();
    }

    public GameSlot createHumanController(
            SeatContext seatContext,
            PlayerInfo playerInfo,
            PlayerOptions options) {
        GameSlot result;

        int seatIndex = seatContext.getSeatIndex();

        GameModel<?, ?, ?> model = seatContext.getModel();

        // The injected seat factory decides the handler used for all human seats.
        GameHandler gameHandler = seatFactory.create(model, seatIndex, playerInfo);
        MoveStageTracker tracker = new MoveStageTracker(seatContext);

        ClientController clientController = new ClientController(model, seatIndex, gameHandler, tracker,
                seatContext);
        result = baseFactory.createSlot(clientController);

        return result;
    }

    public GameSlot createRobotController(
            SeatContext seatContext,
            PlayerInfo playerInfo,
            PlayerOptions options) {
        // The player's name is used directly as the robot type key, so it must match a name passed
        // to register.
        Factory factory = robotRegistry
                .getFactory(new PlayerTypeKey(playerInfo.getName()));

        // Fails fast here rather than creating a seat with no handler.
        if (factory == null) {
            throw new RuntimeException("No robot factory found for "
                    + playerInfo.getName());
        }

        int seatIndex = seatContext.getSeatIndex();
        // The handler produced here must be a RobotStrategy, because RobotController casts it to
        // that type when the seat is activated.
        GameHandler robotState = factory.create(seatContext.getModel(),
                seatIndex, playerInfo);

        MoveStageTracker tracker = new MoveStageTracker(seatContext);
        ClientController clientController = new ClientController(seatContext.getModel(),
                seatIndex,
                robotState, tracker, seatContext);
        return controllerFactory.createSlot(clientController);
    }

}
