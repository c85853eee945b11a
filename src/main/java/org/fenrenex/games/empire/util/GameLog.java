/*
 * Keeps an in-memory record of log entries grouped by step. It also writes each message to a
 * temporary file and notifies registered listeners. The most recently constructed GameLog becomes
 * the shared instance, and constructing one closes the previous instance's writer. Callers open
 * steps with startStep and add entries with log or addEntry. Entries are stored in the list at
 * index currentStep.
 */
package org.fenrenex.games.empire.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.logging.LogLevel;

public class GameLog {

	public interface GameLogListener {

		void onReset();

		void onEntry(LogEntry entry);
	}

	/**
	 * One entry list per step, indexed by step number; entryCount holds their combined size.
	 */
	private final List<List<LogEntry>> steps;

	private int entryCount;

	private int currentStep;

	private final PriorityListenerList<GameLogListener> listeners;

	private final PrintWriter writer;

	private final File logFile;

	private static GameLog instance;

	public static GameLog getInstance() {
		return instance;
	}

	public GameLog(File relative) {
		if (instance != null && instance.writer != null) {
			instance.writer.close();
		}
		instance = this;
		steps = new ArrayList<List<LogEntry>>();
		listeners = new PriorityListenerList<GameLog.GameLogListener>(GameLogListener.class);
		try {
			// With no directory, the file goes to the default temp directory and is deleted when
			// the JVM exits; creation failures are rethrown as RuntimeException.
			logFile = relative == null ? File.createTempFile("empire", ".log") : //
					File.createTempFile("empire", ".log", relative);
			logFile.deleteOnExit();
			writer = new PrintWriter(logFile);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		reset();
	}

	public void reset() {
		steps.clear();
		entryCount = 0;
		currentStep = 0;
		// Because the list is already empty, startStep adds step 0 without firing its own onReset,
		// so listeners get exactly one reset.
		startStep(0);
		listeners.getProxy().onReset();
	}

	/**
	 * Drops every list from index onward, subtracts their sizes from entryCount and fires onReset
	 * if any were dropped, then appends a fresh list. For example, with lists for steps 0 to 2,
	 * startStep(1) removes steps 2 and 1 and adds a new step 1. The index should not exceed the
	 * current step count, or addEntry's lookup of currentStep falls outside the list.
	 */
	public void startStep(int index) {
		currentStep = index;
		if (steps.size() > index) {
			while (steps.size() > index) {
				List<LogEntry> removed = steps.remove(steps.size() - 1);
				entryCount -= removed.size();
			}
			listeners.getProxy().onReset();
		}
		steps.add(new ArrayList<LogEntry>());
	}

	public void addEntry(LogEntry entry) {
		steps.get(currentStep).add(entry);
		entryCount++;
		listeners.getProxy().onEntry(entry);
	}

	public void log(String label, LogLevel level, int seat, String template, Object... args) {
		// Formats only when arguments are given, so a template passed without arguments is kept
		// exactly as written.
		String message = args == null || args.length == 0 ? template : String.format(template, args);
		LogEntry entry = new LogEntry(currentStep, label, level, seat, message);
		addEntry(new LogEntry(currentStep, label, level, seat, message));
		if (writer != null) {
			writer.println(entry);
			writer.flush();
		}
	}

	public void logInfo(String source, int seat, String format, Object... args) {
		log(source, LogLevel.INFO, seat, format, args);
	}
}
