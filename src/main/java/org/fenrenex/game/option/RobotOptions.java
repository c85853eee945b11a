package org.fenrenex.game.option;

/**
 * Which robot plays the robot seats.
 */
public interface RobotOptions
{
    /**
     * The robot's name, or null when none is chosen.
     */
    String getRobotName();
}
