/*
 * Registers Empire with the framework: its name, options class, default variant EMPIRE_BEGINNER_30
 * and the full variant list, plus factories for models, controllers, ratings, robots and option
 * sets. Each getter builds new objects on every call. getView returns a robot registry whose
 * default depends on the chosen variant: tutorial games get the end-turn robot, while other
 * variants fall back to the registry's inherited default.
 */
package org.fenrenex.games.empire;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.game.GameFactory;
import org.fenrenex.game.GameId;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.local.ControllerFactory;
import org.fenrenex.game.definition.BaseDefinition;
import org.fenrenex.game.rating.MatchWinStreakRating;
import org.fenrenex.game.rating.RatingRule;
import org.fenrenex.game.rating.TotalMatchesWonRating;
import org.fenrenex.game.robot.RobotFactoryRegistry;
import org.fenrenex.game.handler.GameHandler;
import org.fenrenex.game.option.VariantSpec;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.handler.Factory;
import org.fenrenex.games.empire.controller.EmpireControllerFactory;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.rating.CombatWinPctRating;
import org.fenrenex.games.empire.rating.FastestWinRating;
import org.fenrenex.games.empire.robot.EndTurnRobot;
import org.fenrenex.games.empire.robot.emma.EmmaRobot;
import org.fenrenex.util.SoftwareVersion;

/**
 * Definition of the Empire game.
 *
 */
public class EmpireGame extends BaseDefinition {

	public static int VERSION = 2;

	public EmpireGame(SoftwareVersion softwareVersion) {
		// All EmpireVariant constants are offered, including TUTORIAL and TEST, with
		// EMPIRE_BEGINNER_30 as the initial choice.
		super("empire", softwareVersion, EmpireOptions.class, EmpireVariant.EMPIRE_BEGINNER_30, EmpireVariant.values());
	}

	@Override
	public GameFactory<?, ?> getFactory() {
		return new EmpireFactory();
	}

	@Override
	public ControllerFactory getController() {
		return new EmpireControllerFactory();
	}

	@Override
	public List<RatingRule> getRatings(GameId gameId, boolean forTurn) {
		// forTurn is not read, so the same four rules come back either way, each built with the
		// game id and a distinct number from 1 to 4.
		List<RatingRule> result = new ArrayList<>();
		result.add(new TotalMatchesWonRating(gameId, 1));
		result.add(new MatchWinStreakRating(gameId, 2));
		result.add(new FastestWinRating(gameId, 3));
		result.add(new CombatWinPctRating(gameId, 4));
		return result;
	}

	@Override
	public RobotFactoryRegistry<?> getView() {
		// The anonymous subclass overrides findDefault only to route TUTORIAL games to
		// "@Tutorial"; every other variant uses the inherited choice.
		RobotFactoryRegistry<EmpireModel> result = new RobotFactoryRegistry<EmpireModel>() {
			@Override
			public String findDefault(GameOptions gameOptions) {
				EmpireOptions options = (EmpireOptions) gameOptions;
				return options.getVariant() == EmpireVariant.TUTORIAL ? "@Tutorial" : super.findDefault(gameOptions);
			}
		};

		// Both factories ignore playerInfo and pass only the model and hand limit to the robot;
		// the last argument is false here and true for "@Emma".
		result.register("@Tutorial", null, new Factory<EmpireModel>() {
			@Override
			public GameHandler create(EmpireModel context, int handLimit, PlayerInfo playerInfo) {
				return new EndTurnRobot(context, handLimit);
			}
		}, false);

		result.register("@Emma", null, new Factory<EmpireModel>() {
			@Override
			public GameHandler create(EmpireModel context, int handLimit, PlayerInfo playerInfo) {
				return new EmmaRobot(context, handLimit);
			}
		}, true);

		return result;
	}

	@Override
	public VariantSpec createOptions() {
		// Passing false leaves OMNISCIENT out of the view-mode choices this option set offers.
		return new EmpireOptionSet(false);
	}

}
