/*
 * Gathers what a game type provides: how it is described and configured, how its games are built
 * and controlled, and which rating rules apply to a chosen variant.
 */
package org.fenrenex.game.definition;

import java.util.List;

import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.GameId;
import org.fenrenex.game.controller.local.ControllerFactory;
import org.fenrenex.game.option.VariantSpec;
import org.fenrenex.game.rating.RatingRule;
import org.fenrenex.game.robot.RobotFactoryRegistry;

public interface GameDefinition {
	List<RatingRule> getRatings(GameId variant, boolean internal);
	
	GameDescriptor getDescriptor();
	
	VariantSpec createOptions();
	
	GameFactory<?, ?> getFactory();
	
	ControllerFactory getController();
	
	RobotFactoryRegistry<?> getView();
}
