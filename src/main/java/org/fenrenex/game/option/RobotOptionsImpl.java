/*
 * Robot options whose robot name starts null, meaning no robot is chosen.
 */
package org.fenrenex.game.option;

public class RobotOptionsImpl implements RobotOptions
{
    private String robotName;

    @Override
    public String getRobotName()
    {
        return robotName;
    }
}
