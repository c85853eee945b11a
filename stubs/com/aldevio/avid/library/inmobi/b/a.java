package com.aldevio.avid.library.inmobi.b;

import android.os.Looper;

import com.aldevio.avid.library.inmobi.session.internal.InternalAvidAdSession;

/**
 * Stand-in for the AVID library's internals: the base of the public ad sessions, tying the
 * internal session to its state publisher.
 */
public class a {

    private final InternalAvidAdSession session;
    private final com.aldevio.avid.library.inmobi.session.internal.a.a publisher;

    public a(InternalAvidAdSession session, com.aldevio.avid.library.inmobi.session.internal.a.a publisher) {
        this.session = session;
        this.publisher = publisher;
    }

    /**
     * The internal session.
     */
    protected InternalAvidAdSession b() {
        return session;
    }

    /**
     * The state publisher.
     */
    protected com.aldevio.avid.library.inmobi.session.internal.a.a c() {
        return publisher;
    }

    /**
     * Fails unless called on the main thread, where sessions are driven.
     */
    protected void d() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("AVID ad sessions must be used on the main thread");
        }
    }
}
