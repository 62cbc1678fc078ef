package com.belmenia.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Utility class to provide Intents to launch from the in-application and notification APIs.
 *
 */
class IntentProvider {
    private static final String TAG = "IntentProvider";

    /**
     * Constructs and returns a new empty {@link Intent}.
     *
     * @return an empty {@code Intent}
     */
    protected Intent buildIntent() {
        return new Intent();
    }

    /**
     * Constructs an {@link Intent} for launching the {@link MessageActivity}. Used for launching
     * the SDK's default message screen activity.
     *
     * @param context         application {@link Context} with which to build the {@code Intent}
     * @param payloadMessage  the message payload {@link Bundle}
     * @param messageId       the message ID {@link String} for the intent to include
     * @return                {@link MessageActivity} {@code Intent}
     */
    protected Intent buildIntentToMessageActivity(Context context, Bundle payloadMessage, String messageId) {
        return MessageActivity.intentForMessage(context, payloadMessage, messageId);
    }

    /**
     * Constructs a default launching {@link Intent} for the running app.
     *
     * @param context application {@link Context} with which to get info.
     * @return launching {@link Intent} for the running app, or {@code null} if there is none
     * or the package info cannot be found.
     */
    @Nullable
    protected Intent getDefaultIntent(@NonNull Context context) {
        Intent defaultIntent = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Looks up this app's own package; a missing name is only logged.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Null when the app declares no launcher activity.
            defaultIntent = pm.getLaunchIntentForPackage(pi.packageName);
            if (defaultIntent != null) {
                // Together these reuse a running launch activity: activities above it are cleared
                // and it gets onNewIntent instead of a new instance.
                defaultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                defaultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Carnival.getLogger().e(Global.LOG_TAG, "Unable to get launch intent from Package Info");
        }
        // Null on both failure paths, so callers must check.
        return defaultIntent;
    }
}
