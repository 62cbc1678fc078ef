// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics, Play services
// analytics): hands out trackers configured from an XML resource. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps one shared instance; newTracker reads only the resource's ga_trackingId string and ignores
 * the other tracker settings, such as ga_autoActivityTracking, that Google Analytics applies.
 */
public class GoogleAnalytics {
    static final String LOG_TAG = "GAv4";
    private static GoogleAnalytics mInstance;
    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GoogleAnalytics(context);
        }
        return mInstance;
    }

    /**
     * Reads the tracker's settings (<string name="ga_trackingId">, ...) from the XML resource.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = mContext.getResources().getXml(configResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "newTracker: cannot read tracker configuration", e);
        } finally {
            parser.close();
        }
        Log.i(LOG_TAG, "newTracker: " + trackingId);
        return new Tracker(trackingId);
    }
}
