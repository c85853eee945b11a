/*
 * Lets a caller record the ready event of a deferred AVID ad session once. recordReady first calls
 * the inherited d(). It throws IllegalStateException when b().h() is already true; otherwise it
 * calls c().d() and then b().m(), in that order.
 */
package com.aldevio.avid.library.inmobi.c;

import com.aldevio.avid.library.inmobi.session.internal.InternalAvidAdSession;

/**
 * Deferred AVID ad session whose ready event is recorded once by the caller.
 */
public class DeferredAdSession extends com.aldevio.avid.library.inmobi.b.a implements ReadyRecorder {

    public DeferredAdSession(InternalAvidAdSession internalAvidAdSession,
            com.aldevio.avid.library.inmobi.session.internal.a.a adSessionStatePublisherListener) {
        super(internalAvidAdSession,adSessionStatePublisherListener);
    }

    @Override
    public void recordReady() {
        d();
        if (b().h()) {
            throw new IllegalStateException("The AVID ad session is already ready. Please ensure you are only calling " +
                    "recordReadyEvent once for the deferred AVID ad session.");
        } else {
            c().d();
            b().m();
        }
    }

}
