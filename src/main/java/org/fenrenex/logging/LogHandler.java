package org.fenrenex.logging;

/**
 * Receives the records a {@link Logger} lets through.
 */
public interface LogHandler {

	void log(Logger logger, LogLevel level, String message, Throwable e);
}
