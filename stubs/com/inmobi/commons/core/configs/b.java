package com.inmobi.commons.core.configs;

/**
 * Stand-in for InMobi SDK internals: the settings component. The stand-in fetches no settings, so
 * a config it fills keeps its defaults.
 */
public final class b {

    private static final b instance = new b();

    private b() {
    }

    /**
     * The one instance.
     */
    public static b a() {
        return instance;
    }

    /**
     * Fills a config with the current settings and tells the listener, if any, at once.
     */
    public void a(h config, Listener listener) {
        if (listener != null) {
            listener.onConfigLoaded(config);
        }
    }

    public interface Listener {
        void onConfigLoaded(h config);
    }
}
