/*
 * Difficulty levels, each with a robot level from 10 for BEGINNER up to 95 for EXPERT.
 */
package org.fenrenex.games.empire;

public enum EmpireDifficulty {

    BEGINNER(10), EASY(25), MODERATE(55), CHALLENGING(75), HARD(87), EXPERT(95);

    private int robotLevel;

    private EmpireDifficulty(int robotLevel) {
        this.robotLevel = robotLevel;
    }

    public int getRobotLevel() {
        return robotLevel;
    }
}
