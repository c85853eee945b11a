/*
 * Builds one log line from the current time in milliseconds, the level, the current thread's log
 * context name, the logger name, the message and an optional stack trace, with one of two layouts
 * depending on whether a context name is present.
 */
package org.fenrenex.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default log formatter. Formats the current time, log level, context name,
 * logger name, message and stacktrace (if available).
 */
public class DefaultLogFormatter implements LogFormatter {

	@Override
	public String format(Logger logger, LogLevel level, String message, Throwable e) {
		final LogContext context = LogContext.current();

		final String contextName = context == null ? "" : context.getName();

		String stackTrace = "";

		// With a throwable, the full printed stack trace goes after the message, separated by one
		// space; otherwise nothing is added.
		if (e != null) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
			printWriter.close();
			stackTrace = " " + stringWriter.toString();
		}

		// An empty or null context name selects the layout without the context column; levels and
		// context names are padded to six characters.
		return contextName == null || contextName.length() == 0 ?
				String.format("%d %-6s [%s] %s%s",
						System.currentTimeMillis(), level, logger.getName(), message, stackTrace) :
							String.format("%d %-6s %-6s [%s] %s%s", System.currentTimeMillis(), level,
									contextName, logger.getName(), message, stackTrace);
	}

}
