package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics: a tracker that keeps every hit it is sent in {@link #HITS},
 * tagged with its tracking id ("&tid") and the current screen name ("&cd") if one is set.
 */
public class Tracker {

    /** Every hit sent by any tracker, oldest first. */
    public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Turns automatic activity tracking on or off. The stand-in tracks nothing by itself either
     * way.
     */
    public void a(boolean enabled) {
    }

    /**
     * Sets the screen name sent with later hits.
     */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Sends a hit.
     */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        sent.put("&tid", trackingId);
        if (screenName != null) {
            sent.put("&cd", screenName);
        }
        HITS.add(sent);
    }
}
