/*
 * Holds game options and per-seat player info arrays for a table; setGameOptions sizes the seat
 * arrays from the options, and player listeners sit in a priority list that is rebuilt after
 * deserialization rather than serialized.
 */
package org.fenrenex.game.table;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptions;

public class TableModelImpl implements Serializable, TableModel {

	private static final long serialVersionUID = -4916395089180242399L;

	/**
	 * Transient, so readObject must recreate it; both constructors set it through initListeners.
	 */
	private transient PriorityListenerList<PlayerListener> listeners;

	private GameOptions gameOptions;

	private PlayerOptions[] playerOptions;

	private PlayerInfo[] playerInfo;

	/**
	 * Leaves the seat arrays null, so setGameOptions must run before any seat access.
	 */
	public TableModelImpl() {
		initListeners();
	}

	public TableModelImpl(int seatCount) {
		this();
		playerOptions = new PlayerOptions[seatCount];
		playerInfo = new PlayerInfo[seatCount];
	}

	private void initListeners() {
		listeners = new PriorityListenerList<PlayerListener>(
				PlayerListener.class);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		initListeners();
	}

	@Override
	public Handle subscribe(PlayerListener listener) {
		return listeners.subscribe(listener);
	}

	@Override
	public PlayerListener getPlayerListener() {
		return listeners.getProxy();
	}

	@Override
	public GameOptions getGameOptions() {
		return gameOptions;
	}

	@Override
	public PlayerInfo getPlayerInfo(int seat) {
		// A seat outside the array size throws ArrayIndexOutOfBoundsException.
		return playerInfo[seat];
	}

	@Override
	public void setPlayerInfo(int seat, PlayerInfo playerInfo) {
		this.playerInfo[seat] = playerInfo;
	}

	@Override
	public void setGameOptions(GameOptions gameOptions) {
		this.gameOptions = gameOptions;
		// Replacing the options discards every seat's player info and options, even when the seat
		// count is unchanged.
		int seatCount = this.gameOptions.getSeatCount();
		playerOptions = new PlayerOptions[seatCount];
		playerInfo = new PlayerInfo[seatCount];
	}
}
