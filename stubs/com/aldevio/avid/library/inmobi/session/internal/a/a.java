package com.aldevio.avid.library.inmobi.session.internal.a;

/**
 * Stand-in for the AVID library's internals: who publishes an ad session's state changes.
 */
public interface a {

    /**
     * Publishes that the session is ready.
     */
    void d();
}
