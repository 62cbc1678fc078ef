package com.belnotra.androidhurricanesapp.presenter.receivers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.CarnivalMessageListener;
import com.belmenia.sdk.Message;
import com.belmenia.sdk.NotificationConfig;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;

/**
 * The app's push message listener, registered by CarnivalPushManager.startEngine. The SDK still
 * posts the notification (this answers false); its tap opens the landing screen with the message's
 * target id (a page id, a storm id or a notification id) in the "openScreen" extra, which the
 * landing screen hands to Presenter.handlePushNotificationClick.
 */
public class CarnivalMessageReceiver extends CarnivalMessageListener {

    private static final String TAG = "CarnivalMessageReceiver";

    /**
     * The payload key that carries the message's target id.
     */
    public static final String PAYLOAD_KEY_TARGET = "target_id";

    @Override
    public boolean onMessageReceived(@NonNull Context context, @NonNull Bundle parameters, @Nullable Message message) {
        String target = parameters.getString(PAYLOAD_KEY_TARGET);
        Log.v(TAG, "onMessageReceived() target = " + target);

        // A running landing screen gets the intent in onNewIntent.
        Intent intent = new Intent(context, HurricanesLandingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (target != null) {
            intent.putExtra("openScreen", target);
        }
        // Each message gets its own request code, so a newer notification does not change the
        // target of an older one still in the tray.
        NotificationConfig config = new NotificationConfig();
        config.setDefaultContentIntent(intent, (int) (System.currentTimeMillis() & 0xFFFFFFF), PendingIntent.FLAG_UPDATE_CURRENT);
        Carnival.setNotificationConfig(config);
        return false;
    }
}
