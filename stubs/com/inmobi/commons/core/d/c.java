package com.inmobi.commons.core.d;

import android.util.Log;

/**
 * Stand-in for InMobi SDK internals: the error reporter, which logs each error event.
 */
public final class c {

    private static final c instance = new c();

    private c() {
    }

    /**
     * The one instance.
     */
    public static c a() {
        return instance;
    }

    /**
     * Reports an error event.
     */
    public void a(b event) {
        Log.e("InMobi", "SDK error", event.exception);
    }
}
