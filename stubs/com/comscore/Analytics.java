// Stand-in for the comScore analytics SDK's entry point (com.comscore.Analytics): keeps the
// configuration its clients are added to and logs when measurement starts; nothing leaves the device.
package com.comscore;

import android.content.Context;
import android.util.Log;

public class Analytics {
    static final String LOG_TAG = "comScore";
    private static final Configuration mConfiguration = new Configuration();
    private static int mStartCount;

    public static Configuration getConfiguration() {
        return mConfiguration;
    }

    public static synchronized void start(Context context) {
        mStartCount++;
        Log.i(LOG_TAG, "start #" + mStartCount + " for " + context.getPackageName()
                + " with publishers " + mConfiguration.getPublisherIds());
    }
}
