package com.inmobi.commons.core.configs;

/**
 * Stand-in for InMobi SDK internals: the click settings, at their defaults.
 */
public class h {

    /** Retries of a failed click ping. */
    public int a = 3;
    /** Whether click pinging is switched off. */
    public boolean f;
}
