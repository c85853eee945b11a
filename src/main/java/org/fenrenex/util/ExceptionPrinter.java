/*
 * Writes a throwable's class, message and stack frames to a stream, standard error by default,
 * then recurses into each cause with a "Caused by: " prefix.
 */
package org.fenrenex.util;

import java.io.PrintStream;

/**
 * Prints an exception's stack trace, followed by those of its causes,
 * to a given {@link PrintStream}.
 */
public class ExceptionPrinter {

    public static void printTrace(Throwable t) {
        printTrace(t, System.err);
    }
    
    public static void printTrace(Throwable t, PrintStream w) {
        // Concatenating the Class object uses its toString, so the line starts with "class "
        // before the full class name.
        w.println(t.getClass() + ": " + t.getMessage());
        
        for (StackTraceElement e : t.getStackTrace()) {
            w.print("        at ");
            w.print(e.getClassName());
            w.print(".");
            w.print(e.getMethodName());
            w.print("(");
            w.print(e.getFileName());
            w.print(":");
            w.print(e.getLineNumber());
            w.print(")");
            w.println();
        }

        
        // nested exception
        Throwable cause = t.getCause();
        if (cause != null) {
            w.print("Caused by: ");
            printTrace(cause, w);
        }
    }
    
    
}
