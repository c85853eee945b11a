package org.fenrenex.games.empire.robot;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.robot.RobotStrategy;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.move.EndTurn;

/**
 * Ends every turn at once. It keeps no state, so the constructor and dispose have nothing to do.
 */
public class EndTurnRobot implements RobotStrategy
{
   public EndTurnRobot(EmpireModel model, int playerNumber)
   {
   }

   @Override
   public void dispose()
   {
   }

   @Override
   public Move chooseMove()
   {
      return new EndTurn();
   }
}
