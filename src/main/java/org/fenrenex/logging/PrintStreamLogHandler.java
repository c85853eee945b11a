package org.fenrenex.logging;

import java.io.PrintStream;

/**
 * Prints each formatted record as a line to a stream.
 */
public class PrintStreamLogHandler implements LogHandler {

	private final PrintStream stream;
	private final LogFormatter formatter;
	private final boolean autoFlush;

	/**
	 * With autoFlush the stream is flushed after every record.
	 */
	public PrintStreamLogHandler(PrintStream stream, LogFormatter formatter, boolean autoFlush) {
		this.stream = stream;
		this.formatter = formatter;
		this.autoFlush = autoFlush;
	}

	@Override
	public void log(Logger logger, LogLevel level, String s, Throwable tr) {
		stream.println(formatter.format(logger, level, s, tr));
		if (autoFlush) {
			stream.flush();
		}
	}
}
