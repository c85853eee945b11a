package org.fenrenex.logging;

/**
 * Log levels in ascending order of severity.
 */
public enum LogLevel {
	TRACE, DEBUG, INFO, WARN, ERROR, FATAL
}
