// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker, Play services
// analytics): keeps and logs the hits it is sent, with the current screen name; nothing leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private String mScreenName;
    private boolean mAdvertisingIdCollection;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("tid", mTrackingId);
        if (mScreenName != null) {
            hit.put("cd", mScreenName);
        }
        hit.put("adid", String.valueOf(mAdvertisingIdCollection));
        synchronized (mHits) {
            mHits.add(hit);
        }
        Log.i(GoogleAnalytics.LOG_TAG, "hit " + hit);
    }
}
