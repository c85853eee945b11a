/*
 * Keeps a stack of contexts for each thread; current() gives the top one, or null when the thread
 * has no stack.
 */
package org.fenrenex.logging;

import java.util.Stack;

public class LogContext {

	private static ThreadLocal<Stack<LogContext>> stacks = new ThreadLocal<Stack<LogContext>>();

	public static LogContext current() {
		Stack<LogContext> stack = stacks.get();
		return stack == null ? null : stack.peek();
	}

	public String name;

	public String getName() {
		return name;
	}
}
