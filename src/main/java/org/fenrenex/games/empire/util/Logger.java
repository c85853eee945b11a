/*
 * Per-source front end that tags messages with a fixed name and seat and drops those below a
 * minimum level. It forwards the rest to a GameLog or, when none is given, prints them to standard
 * error.
 */
package org.fenrenex.games.empire.util;

import org.fenrenex.logging.LogLevel;

public class Logger {

	private final GameLog log;

	private final String name;

	private final int seat;

	private final LogLevel threshold;

	public Logger(GameLog log, String name, int seat, LogLevel threshold) {
		this.log = log;
		this.name = name;
		this.seat = seat;
		this.threshold = threshold;
	}

	public void log(LogLevel level, String template, Object... args) {
		// A message passes only when its level compares equal to or above threshold.
		if (level.compareTo(threshold) >= 0) {
			if (log != null) {
				log.log(name, level, seat, template, args);
			} else {
				// Fallback output has the form "name seat: message".
				String message = args == null || args.length == 0 ? template : String.format(template, args);
				System.err.println(name + " " + seat + ": " + message);
			}
		}
	}

	public void info(String template, Object... args) {
		log(LogLevel.INFO, template, args);
	}

	public void debug(String template, Object... args) {
		log(LogLevel.DEBUG, template, args);
	}

	public void warn(String template, Object... args) {
		log(LogLevel.WARN, template, args);
	}

	public void trace(String template, Object... args) {
		log(LogLevel.TRACE, template, args);
	}
}
