// Stand-in for Google Play services' GCM GcmListenerService (play-services-gcm, not served): the
// service that push messages are delivered to. Only what com.belmenia.sdk.GcmIntentService uses;
// a message is delivered by calling onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Called with each delivered message: the sender and the message's data.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
