/*
 * Supplies the Logger for a given name; how loggers are made is left to each implementation.
 */
package org.fenrenex.logging;

public interface LoggerFactory {

	Logger getLogger(String name);
}
