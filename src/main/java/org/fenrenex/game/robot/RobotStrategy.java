package org.fenrenex.game.robot;

import org.fenrenex.game.handler.GameHandler;
import org.fenrenex.game.move.Move;

/**
 * A robot state is a local controller state that chooses game moves if the
 * controller is active at the current model state.
 * 
 * The {@link RobotController} acts as an interpreter that lets a robot state
 * play a game.
 */
public interface RobotStrategy extends GameHandler {

	/**
	 * @return the move to play
	 */
	Move chooseMove();

}
