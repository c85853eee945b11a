/*
 * Prints a comment line, then each stack frame of the given thread, one per line, to standard
 * error; the frames are a snapshot taken at the call.
 */
package org.fenrenex.util;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Debugging helper for inspecting threads.
 */
public class ThreadDumper {

	private static int count = 0;
	
	private static Set<WeakReference<Thread>> trackedThreads = new HashSet<WeakReference<Thread>>();
	
    public static void dumpThread(Thread t, String comment) {
        System.err.println(comment);
        StackTraceElement[] st = t.getStackTrace();
        for (StackTraceElement e : st) {
            System.err.println(e.toString());
        }
    }
}
