/*
 * Holds notification settings as package-private fields that CarnivalNotificationExtender reads
 * directly, plus a named list of actions for each category. The content intent is kept as a plain
 * Intent, not a PendingIntent, with its request code and flags carried as extras, and the payload
 * is added to it for each notification. An action becomes a PendingIntent only when getAction is
 * called, with the payload merged into a copy of its intent.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.core.app.NotificationCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How push notifications look and what they open. CarnivalNotificationExtender reads the fields;
 * a value of 0 (or null) leaves the builder's own default.
 */
public class NotificationConfig {

    /**
     * PendingIntent flags.
     */
    @IntDef(flag = true, value = {PendingIntent.FLAG_ONE_SHOT, PendingIntent.FLAG_NO_CREATE,
            PendingIntent.FLAG_CANCEL_CURRENT, PendingIntent.FLAG_UPDATE_CURRENT, PendingIntent.FLAG_IMMUTABLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Flags {
    }

    private static final String DEFAULT_CHANNEL_ID = "com.belmenia.sdk.default";

    Intent rawContentIntent;
    PendingIntent contentIntent;
    /**
     * Starts as DEFAULT_ALL, so sound, vibration and lights follow the system defaults unless
     * changed.
     */
    int defaults = Notification.DEFAULT_ALL;
    long[] vibrate;
    int color;
    int smallIcon;
    int largeIcon;
    int lightsArgb;
    int lightsOnMs;
    int lightsOffMs;
    Uri sound;
    /**
     * Keyed by category name; each list holds that category's actions in order.
     */
    Map<String, List<ActionWrapper>> actionCategories = new HashMap<>();

    private NotificationChannel defaultNotificationChannel;

    public void setSmallIcon(@DrawableRes int smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * The intent a tapped notification opens, with the message payload added to its extras. The
     * request code and flags travel on it as the extras CarnivalNotificationExtender reads.
     */
    public void setDefaultContentIntent(Intent intent, int requestCode, @Flags int flags) {
        // The caller's intent is copied so the extras added below do not change it.
        rawContentIntent = new Intent(intent);
        rawContentIntent.putExtra("com.belmenia.sdk.EXTRA_KEY_REQUEST_CODE", requestCode);
        rawContentIntent.putExtra("com.belmenia.sdk.EXTRA_KEY_FLAGS", flags);
    }

    /**
     * The channel of notifications whose payload names none (Android O and later).
     */
    NotificationChannel getDefaultNotificationChannel() {
        // Made once per config and then reused. Building the object does not register it; that
        // takes NotificationManager.createNotificationChannel.
        if (defaultNotificationChannel == null) {
            defaultNotificationChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
        return defaultNotificationChannel;
    }

    /**
     * A notification action of a category: its icon and title, and the explicit intent it fires.
     */
    public static class ActionWrapper {
        final int icon;
        final CharSequence title;
        final Intent intent;

        public ActionWrapper(@DrawableRes int icon, CharSequence title, Intent intent) {
            this.icon = icon;
            this.title = title;
            this.intent = intent;
        }

        NotificationCompat.Action getAction(Context context, int requestCode, Bundle payload) throws ClassNotFoundException {
            // An implicit intent is refused because the target class decides which kind of
            // PendingIntent to make.
            if (intent.getComponent() == null) {
                throw new IllegalArgumentException("The action's Intent names no component");
            }
            Intent actionIntent = new Intent(intent);
            // The intent is copied first, so the stored intent never collects payload extras from
            // earlier notifications.
            actionIntent.putExtras(payload);
            // The component's class must be loadable in this process, or ClassNotFoundException
            // reaches the caller.
            Class<?> target = Class.forName(intent.getComponent().getClassName());
            PendingIntent pendingIntent;
            if (Service.class.isAssignableFrom(target)) {
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
                // with the same request code. Two notifications that share the request code and
                // intent therefore carry the latest payload.
                pendingIntent = PendingIntent.getService(context, requestCode, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (BroadcastReceiver.class.isAssignableFrom(target)) {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (Activity.class.isAssignableFrom(target)) {
                pendingIntent = PendingIntent.getActivity(context, requestCode, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                throw new IllegalArgumentException("The action's Intent names no Service, BroadcastReceiver or Activity");
            }
            return new NotificationCompat.Action(icon, title, pendingIntent);
        }
    }
}
