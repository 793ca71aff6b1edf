// Stand-in for Google Analytics' Tracker (not served): logs each hit that it is sent instead of reporting it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> fields = new TreeMap<>();

    Tracker(String trackingId) {
        fields.put("trackingId", trackingId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        fields.put("advertisingIdCollection", String.valueOf(enabled));
    }

    public void setScreenName(String screenName) {
        fields.put("screenName", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<>(fields);
        sent.putAll(hit);
        Log.i("Tracker", "hit " + sent);
    }
}
