package org.fenrenex.game;

import java.io.Serializable;

/**
 * The player in a seat: name, seat index and whether a robot plays the seat.
 */
public class PlayerInfo implements Serializable {

	private static final long serialVersionUID = 2916730845184519873L;

	private String name;

	private int seat;

	private boolean robot;

	public PlayerInfo(String name, int seat, boolean robot) {
		this.name = name;
		this.seat = seat;
		this.robot = robot;
	}

	/**
	 * Leaves the name null.
	 */
	public PlayerInfo() {
	}

	public String getName() {
		return name;
	}

	public boolean isRobot() {
		return robot;
	}
}
