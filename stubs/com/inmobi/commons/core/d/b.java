package com.inmobi.commons.core.d;

/**
 * Stand-in for InMobi SDK internals: an error event wrapping the exception it reports.
 */
public class b {

    final Exception exception;

    public b(Exception exception) {
        this.exception = exception;
    }
}
