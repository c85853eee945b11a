package com.aldevio.avid.library.inmobi.session.internal;

/**
 * Stand-in for the AVID library's internals: the state of an ad session, here only whether its
 * ready event has been recorded.
 */
public class InternalAvidAdSession {

    private boolean ready;

    /**
     * Whether the session is ready.
     */
    public boolean h() {
        return ready;
    }

    /**
     * Marks the session ready.
     */
    public void m() {
        ready = true;
    }
}
