package org.fenrenex.logging;

/**
 * Turns a log record into one line of text.
 */
public interface LogFormatter {

	String format(Logger logger, LogLevel level, String message, Throwable e);
}
