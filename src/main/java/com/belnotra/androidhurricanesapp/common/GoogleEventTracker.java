/*
 * Sends Google Analytics event and screen-view hits through one tracker held in static fields.
 * getInstance creates it on the first call from the R.xml.global_tracker configuration, with
 * advertising-ID collection turned on. logEvent and logScreen use that static tracker, so
 * getInstance must have been called first.
 */
package com.belnotra.androidhurricanesapp.common;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belnotra.androidhurricanesapp.R;

public class GoogleEventTracker {
    private static GoogleAnalytics mGaInstance;
    private static Tracker mTracker;
    private static GoogleEventTracker mEventTrackerInstance;
    public static final String VIEW_CATEGORY = "View";

    protected GoogleEventTracker() {
    }

    public static GoogleEventTracker getInstance(Context context, String trackingId) {
        if (mEventTrackerInstance == null) {
            mGaInstance = GoogleAnalytics.getInstance(context);
            mTracker = mGaInstance.newTracker(R.xml.global_tracker);
            mTracker.enableAdvertisingIdCollection(true);
            mEventTrackerInstance = new GoogleEventTracker();
        }
        return mEventTrackerInstance;
    }

    public void logEvent(String category, String action, String label, long value) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public void logScreen(String screenName) {
        // Send a screen view.
        mTracker.setScreenName(screenName);
        // The screen name stays set on the tracker, so later hits, events included, carry it as
        // well.
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
