package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics: builders of the parameter maps of screen and event hits, keyed
 * as in the Measurement Protocol ("&t" hit type, "&cdN" custom dimension N, "&ec", "&ea", "&el",
 * "&ev" event category, action, label and value).
 */
public class HitBuilders {

    public static class AppViewBuilder {

        private final Map<String, String> map = new HashMap<String, String>();

        /**
         * Sets custom dimension {@code index}.
         */
        public AppViewBuilder a(int index, String dimension) {
            map.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>(map);
            hit.put("&t", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> map = new HashMap<String, String>();

        /** Sets the category. */
        public EventBuilder a(String category) {
            map.put("&ec", category);
            return this;
        }

        /** Sets the action. */
        public EventBuilder b(String action) {
            map.put("&ea", action);
            return this;
        }

        /** Sets the label. */
        public EventBuilder c(String label) {
            map.put("&el", label);
            return this;
        }

        /** Sets the value. */
        public EventBuilder a(long value) {
            map.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>(map);
            hit.put("&t", "event");
            return hit;
        }
    }
}
