package com.inmobi.rendering.a;

import com.inmobi.commons.core.configs.b;
import com.inmobi.commons.core.configs.h;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for InMobi SDK internals: the click pinger. It queues the clicks handed to it, in
 * order; the stand-in sends no pings.
 */
public class c {

    /** The click settings; {@code j.a} is the number of retries of a failed ping. */
    static final h j = new h();

    static {
        b.a().a(j, null);
    }

    final List<a> clicks = new ArrayList<a>();

    /**
     * Queues a click on the pinger.
     */
    static void access$2800(c pinger, a click) {
        synchronized (pinger.clicks) {
            pinger.clicks.add(click);
        }
    }
}
