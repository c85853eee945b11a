/*
 * Immutable, serializable record of one log message with its step, label, level, seat and creation
 * time.
 */
package org.fenrenex.games.empire.util;

import java.io.Serializable;

import org.fenrenex.logging.LogLevel;

public class LogEntry implements Serializable {

	private static final long serialVersionUID = 4875314346586863890L;

	private final long at;

	private final int step;

	private final LogLevel level;

	private final String message;

	private final int seat;

	private final String label;

	public LogEntry(int step, String label, LogLevel level, int seat, String message) {
		this.at = System.currentTimeMillis();
		this.step = step;
		this.label = label;
		this.level = level;
		this.seat = seat;
		this.message = message;
	}

	@Override
	public String toString() {
		// Renders as step, label/seat, level and message separated by spaces, using '-' for a
		// negative seat; step 2, label ai, seat -1 starts "2 ai/- " before the level and message.
		// The timestamp is left out.
		StringBuilder builder = new StringBuilder();
		builder.append(step);
		builder.append(' ');
		builder.append(label);
		builder.append('/');
		if (seat >= 0) {
			builder.append(seat);
		} else {
			builder.append('-');
		}
		builder.append(' ');
		builder.append(level);
		builder.append(' ');
		builder.append(message);
		return builder.toString();
	}

}
