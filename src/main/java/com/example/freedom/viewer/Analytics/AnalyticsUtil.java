/*
 * Lazily creates one shared helper. On the first request it starts the Fabric Answers and
 * Crashlytics kits and takes the application's default Google Analytics tracker. The helper then
 * sends screen views and QR-scan events through that tracker. The tracker is held in a static
 * field, so after the first getInstance call every caller uses the same one.
 */
package com.example.freedom.viewer.Analytics;

import android.app.Activity;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.example.freedom.viewer.AnalyticsApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class AnalyticsUtil {
    String TAG = this.getClass().getSimpleName();
    static AnalyticsUtil instance;
    static Tracker mTracker;

    /**
     * The first call must pass an Activity whose application is an AnalyticsApplication, because
     * the context is cast to both. Later calls return the stored instance and ignore the argument.
     */
    public static AnalyticsUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsUtil();
            Fabric.with(context, new Answers());
            Fabric.with(context, new Crashlytics());
            AnalyticsApplication application = (AnalyticsApplication) ((Activity) context).getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.enableAdvertisingIdCollection(true);
        }
        return instance;
    }

    public void viewScreen(String screenName) {
        if (mTracker != null) {
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * The scanned link goes into a custom "qr" field on an event in the "Scan QR" category.
     */
    public void scanQr(String url) {
        if (mTracker != null) {
            HitBuilders.EventBuilder hit = new HitBuilders.EventBuilder();
            hit.setCategory("Scan QR");
            hit.set("qr", url);
            mTracker.send(hit.build());
        }
    }
}
