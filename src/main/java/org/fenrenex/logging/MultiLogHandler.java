package org.fenrenex.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes every record to each added handler, in the order they were added.
 */
public class MultiLogHandler implements LogHandler {

	private final List<LogHandler> handlers = new ArrayList<LogHandler>();

	public void addHandler(LogHandler handler) {
		handlers.add(handler);
	}

	@Override
	public void log(Logger logger, LogLevel level, String s, Throwable tr) {
		for (LogHandler handler : handlers) {
			handler.log(logger, level, s, tr);
		}
	}
}
