package com.inmobi.rendering.a;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for InMobi SDK internals: a click to ping, with its url, optional extra parameters,
 * the caller's flag, whether it is pinged in a WebView rather than over HTTP, and how many
 * attempts it gets. Each click gets the next id.
 */
public class a {

    private static final AtomicInteger ids = new AtomicInteger();

    /** The click's id. */
    public final int b;
    final String url;
    final Map<?, ?> params;
    final boolean flag;
    final boolean inWebView;
    final int attempts;

    /**
     * A click pinged over HTTP with extra parameters.
     */
    public a(String url, Map<?, ?> params, boolean flag, int attempts) {
        this(url, params, flag, false, attempts);
    }

    public a(String url, boolean flag, boolean inWebView, int attempts) {
        this(url, null, flag, inWebView, attempts);
    }

    private a(String url, Map<?, ?> params, boolean flag, boolean inWebView, int attempts) {
        this.b = ids.incrementAndGet();
        this.url = url;
        this.params = params;
        this.flag = flag;
        this.inWebView = inWebView;
        this.attempts = attempts;
    }
}
