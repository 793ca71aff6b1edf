// Stand-in for Google Analytics' HitBuilders (not served): builds a hit as a map of its fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder {
        private final Map<String, String> hit = new HashMap<>();

        HitBuilder(String hitType) {
            // This stub uses plain keys (hitType, category), while the real builders use the
            // protocol keys &t and &ec.
            hit.put("hitType", hitType);
        }

        public HitBuilder set(String name, String value) {
            hit.put(name, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            set("category", category);
            return this;
        }
    }
}
