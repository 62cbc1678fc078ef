package com.belmenia.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Registered on the resumed activity for the broadcast GcmIntentService sends for each received
 * message with a message id: fetches the message and shows it over the activity as an in-app
 * notification, when in-app notifications are enabled and the display listener (if any) agrees.
 * Tapping it broadcasts DISPLAY_STREAM, which InAppInteractionReceiver turns into the message screen.
 */
class ActivityMessageReceiver extends BroadcastReceiver {

    private WeakReference<Activity> activity = new WeakReference<>(null);

    public ActivityMessageReceiver setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Activity activity = this.activity.get();
        String messageId = intent.getStringExtra(Carnival.EXTRA_MESSAGE_ID);
        if (activity == null || messageId == null || !Carnival.getInstance().isInAppNotificationsEnabled()) {
            return;
        }
        Carnival.getMessage(messageId, new Carnival.CarnivalHandler<Message>() {
            @Override
            public void onSuccess(Message message) {
                Carnival.OnInAppNotificationDisplayListener listener = Carnival.getInstance().getOnInAppNotificationDisplayListener();
                if (!activity.isFinishing() && (listener == null || listener.shouldPresentInAppNotification(message))) {
                    Carnival.testInAppMessage(activity, message);
                }
            }

            @Override
            public void onFailure(Error error) {
                Carnival.getLogger().e(Global.LOG_TAG, "Unable to fetch the received message: " + error.getMessage());
            }
        });
    }
}
