/*
 * Creates named loggers and passes each message that reaches the logger's level to its handler. By
 * default the handler is one shared handler that writes formatted lines to standard error.
 */
package org.fenrenex.logging;

public class Logger {

	// factory method support
	
	private static LoggerFactory factory;
	
	public static void setRootLogger(Logger rootLogger) {
		Logger.rootLogger = rootLogger;
	}
	
	private static Logger rootLogger;
	
	/**
	 * Shared by every logger made through the constructor, so those loggers write to the same
	 * stream until setHandler replaces one logger's handler.
	 */
	private static LogHandler defaultHandler = new PrintStreamLogHandler(System.err, new DefaultLogFormatter(), false);

	public static Logger getLogger(String name) {
		// With no factory, each call builds a new Logger, so two calls with the same name give
		// separate objects with separate levels.
		return factory == null ? new Logger(name) : factory.getLogger(name);
	}
	
	public static Logger getLogger(Class<?> clazz) {
		return getLogger(clazz.getSimpleName());
	}
	
	// basic class
	
	private LogHandler handler;

	private String name;

	private LogLevel level;

	public Logger(String name) {
		setName(name);
		// New loggers pass only WARN and the levels ordered after it.
		level = LogLevel.WARN;
		handler = defaultHandler;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Logger setHandler(LogHandler handler) {
		this.handler = handler;
		return this;
	}

	public boolean isEnabled(LogLevel msgLevel) {
		// Compares enum declaration order: a message passes when its level is declared at or after
		// the logger's level.
		return msgLevel.compareTo(this.level) >= 0;
	}

	public void setLevel(LogLevel level) {
		this.level = level;
	}

	public void log(LogLevel level, String s) {
		log(level, s, (Throwable) null);
	}
	
	public void log(LogLevel level, String msgPart, Object ... args) {
		// The check comes before String.format, so a disabled level skips the formatting cost.
		if (isEnabled(level))
			log(level, String.format(msgPart, args));
	}

	public void log(LogLevel level, String s, Throwable tr) {
		if (isEnabled(level))
			handler.log(this, level, s, tr);
	}

	public void info(String s) {
		log(LogLevel.INFO, s);
	}

	public void info(String s, Object... args) {
		if (isEnabled(LogLevel.INFO))
			log(LogLevel.INFO, String.format(s, args));
	}

	public void info(String s, Throwable t) {
		log(LogLevel.INFO, s, t);
	}

	public void warn(String s) {
		log(LogLevel.WARN, s);
	}

}
