package com.belmenia.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link CarnivalNotificationExtender} builds the Carnival notification.  It isn't intended to be used directly.
 *
 * <p>
 *     The title of the notification is the application name and the text is the alert from the payload.
 *
 * <p>
 *     <b>Important!</b> If you build your own Actions for the notification, please remember to instantiate the
 *     {@link Intent} explicitly with a class.  Implicit Intents cannot be turned into a {@link PendingIntent}.
 */
@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})
public class CarnivalNotificationExtender implements NotificationCompat.Extender {
    private static final String TAG = CarnivalNotificationExtender.class.getSimpleName();

    private IntentProvider intentProvider;
    private TaskStackBuilder taskStackBuilder;
    private NotificationConfig notificationConfig;

    private @NonNull Context context;
    @Nullable
    private Message message = null;

    @NonNull
    CircleTransformation transformation;

    public CarnivalNotificationExtender(@NonNull Context context) {
        this.context = context;
        transformation = new CircleTransformation(1);
    }

    private NotificationConfig getNotificationConfig() {
        // A config injected through setNotificationConfig takes precedence. Otherwise the shared
        // config is read again on each call.
        return notificationConfig == null ? GcmIntentService.getNotificationConfig() : notificationConfig;
    }

    @VisibleForTesting
    protected void setNotificationConfig(NotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    @VisibleForTesting
    protected TaskStackBuilder getTaskStackBuilder() {
        // A new builder for each back stack: a builder keeps every Intent added to it, so a cached
        // one would stack the Intents of earlier notifications under this one.
        taskStackBuilder = TaskStackBuilder.create(context);
        return taskStackBuilder;
    }

    private IntentProvider getIntentProvider() {
        if (intentProvider == null) {
            intentProvider = new IntentProvider();
        }
        return intentProvider;
    }

    @VisibleForTesting
    protected void setIntentProvider(IntentProvider intentProvider) {
        this.intentProvider = intentProvider;
    }

    /**
     * Optional Message object to use when setting up the contentIntent of the notification.
     *
     * The extra to access the Message in Carnival's Intent is {@code com.belmenia.sdk.PARCELABLE_MESSAGE}.
     *
     * @param message to be embedded in the content Intent.
     * @return this {@link CarnivalNotificationExtender} to be used in method chaining.
     */
    public CarnivalNotificationExtender setMessage(@Nullable Message message) {
        this.message = message;
        return this;
    }

    /*
    *   Entry point into any and all complexity to make the Carnival notification.
    */
    @Override
    @NonNull
    public NotificationCompat.Builder extend(@NonNull NotificationCompat.Builder builder) {
        Bundle bundle = builder.getExtras();
        NotificationConfig config = getNotificationConfig();

        // The order matters: formatImage runs after formatBasics so that an image replaces the
        // BigTextStyle and the configured large icon, and formatAudioConfig runs after
        // formatBasics so that its setDefaults in silent or vibrate mode replaces config.defaults.
        setChannelInformation(builder, config, bundle);
        formatBasics(builder, config, bundle);
        formatImage(builder, bundle);
        formatAudioConfig(builder, config, bundle);
        formatActionCategories(builder, config, bundle);

        // The content Intent is set last, after every other step has read the payload bundle.
        setContentIntent(builder, config, bundle);

        return builder;
    }

    /**
     * Sets the content Intent of the notification.  A deep link takes precedence, then a configured content Intent,
     * then the message Activity when a message ID is present, and finally the application's default Intent.
     */
    private void setContentIntent(@NonNull NotificationCompat.Builder builder, NotificationConfig config, Bundle bundle) {
        String messageID = getMidFromPayload(bundle);
        // The bundle is the builder's own extras, so this key, which may be null, is always
        // written into the notification extras before any branch runs.
        bundle.putString(Carnival.EXTRA_MESSAGE_ID, messageID);
        // Only the presence of "_u" decides the branch, so an empty or null URL still takes the
        // deep link path.
        if (isDeepLinkNotification(bundle)) {
            buildDeepLinkContentIntent(builder, bundle);
        } else if (config.rawContentIntent != null || config.contentIntent != null) {
            buildConfiguredContentIntent(builder, config, bundle, messageID);
        } else if (!TextUtils.isEmpty(messageID)) {
            buildMessageContentIntent(builder, bundle, messageID);
        } else {
            buildDefaultContentIntent(builder, bundle);
        }
    }

    protected static boolean isDeepLinkNotification(@NonNull Bundle bundle) {
        return bundle.containsKey(Global.BUNDLE_KEY_DEEP_LINK);
    }

    @Nullable
    protected static String getMidFromPayload(@NonNull Bundle bundle) {
        return getStringFromPayload(Global.BUNDLE_KEY_PAYLOAD_MID, bundle);
    }

    @Nullable
    protected static String getChannelIdFromPayload(@NonNull Bundle bundle) {
        return bundle.getString(Global.BUNDLE_KEY_CHANNEL_ID);
    }

    @Nullable
    protected static String getAlertFromPayload(@NonNull Bundle bundle) {
        return bundle.getString(Global.BUNDLE_KEY_ALERT);
    }

    @Nullable
    protected static String getImageUrlFromPayload(@NonNull Bundle bundle) {
        return getStringFromPayload(Global.BUNDLE_KEY_PAYLOAD_IMAGE, bundle);
    }

    @NonNull
    private NotificationCompat.Builder setChannelInformation(@NonNull NotificationCompat.Builder builder, @NonNull NotificationConfig config, @NonNull Bundle bundle) {
        // Channels exist only from Android O onward, and older versions ignore the channel id.
        if (isOreoOrLater()) {
            String properChannelId;
            // If there is a channel id set on the payload...
            if ((properChannelId = getChannelIdFromPayload(bundle)) != null) {
                // ... use that channel id
                builder.setChannelId(properChannelId);
            } else {
                // ... use the default channel the app establishes as default
                builder.setChannelId(config.getDefaultNotificationChannel().getId());
            }
        }
        return builder;
    }

    /**
     * Looks through to the '_st' in the notification Bundle and attempts to retrieve the value associated with the
     * given key.
     *
     * @param key to lookup
     * @param bundle of the notification
     * @return the found String or null if not found.
     */
    @Nullable
    private static String getStringFromPayload(String key, @NonNull Bundle bundle) {
        String st = bundle.getString(Global.BUNDLE_KEY_PAYLOAD);
        String retValue = null;
        if (!TextUtils.isEmpty(st)) {
            try {
                JSONObject stObject = new JSONObject(st);
                // isNull is true both for a missing key and for a JSON null, so either one returns
                // null. Malformed "_st" JSON is logged and also returns null.
                if (!stObject.isNull(key)) {
                    retValue = stObject.getString(key);
                }
            } catch (JSONException e) {
                Carnival.getLogger().e(TAG, "Unable to get " + key + " from '_st' payload: " + st + ".\n" + e.getLocalizedMessage());
            }
        }
        return retValue;
    }

    /**
     * If an image is included in the payload:
     *   - Fetches the image through {@link #fetchImageForMessage(String)}.
     *   - Sets the circular image to be the large icon of the notification.
     *   - Create a {@link NotificationCompat.BigPictureStyle} object for the image.
     *   - Add the stored notification icon to the {@link NotificationCompat.BigPictureStyle} object as its large icon.
     *   - Sets the above styling to the {@code builder} which is used to create the Carnival notification.
     *
     * @param builder to mutate.
     * @param bundle containing information about the Push payload.
     * @return the builder used to create the notification.
     */
    @NonNull
    private NotificationCompat.Builder formatImage(@NonNull NotificationCompat.Builder builder, @NonNull Bundle bundle) {
        String imageUrl;
        if (!TextUtils.isEmpty(imageUrl = getImageUrlFromPayload(bundle))) {
            String summaryText = getAlertFromPayload(bundle);
            String contentTitle = getApplicationName(context);
            // This blocks for up to 5 seconds. An IO error returns null, which keeps the text
            // layout.
            Bitmap image = fetchImageForMessage(imageUrl);
            if (image != null) {
                SharedPreferences defaultPrefs = context.getSharedPreferences(Global.PREFS_KEY, Context.MODE_PRIVATE);
                // If no icon was stored, 0 is passed to decodeResource and the big picture has no
                // large icon.
                int notificationIconResource = defaultPrefs.getInt(Carnival.NOTIFICATION_ICON, 0);
                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), notificationIconResource);
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                        .bigPicture(image)
                        .setBigContentTitle(contentTitle)
                        .setSummaryText(summaryText)
                        .bigLargeIcon(largeIcon);
                // The circular copy becomes the collapsed large icon, and the uncropped image is
                // shown in the expanded style.
                final Bitmap circleImage = transformation.transform(image);
                builder.setLargeIcon(circleImage);
                builder.setStyle(style);
            }
        }
        return builder;
    }

    /**
     * Update/Set the basic elements of the notification.
     *
     * - Set the title to the application name and the text to the payload's alert.
     * - Build notification with the defaults and vibrate pattern of the {@link NotificationConfig}.
     * - Set the color if configured.
     * - Set small icon from the config or get app icon.
     * - Attempt to update large icon if set in the config.
     * - Sets a badge number if included in the payload's 'badge'.
     * - Set the lights if configured.
     *
     * @param builder to mutate.
     * @param config {@link NotificationConfig} that stores all the customizations needed to build the notification.
     * @param bundle containing information about the Push payload.
     * @return the builder used to create the notification.
     */
    @NonNull
    private NotificationCompat.Builder formatBasics(@NonNull NotificationCompat.Builder builder, @NonNull NotificationConfig config, @NonNull Bundle bundle) {

        String message = getAlertFromPayload(bundle);
        String title = getApplicationName(context);

        builder.setAutoCancel(true);
        builder.setContentText(message);
        builder.setContentTitle(title);
        builder.setDefaults(config.defaults);
        builder.setVibrate(config.vibrate);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // A value of 0 means not configured, so the builder keeps its own defaults for color,
        // icons and lights.
        if (config.color != 0) {
            builder.setColor(config.color);
        }
        if (config.smallIcon != 0) {
            builder.setSmallIcon(config.smallIcon);
        } else {
            // If the application icon cannot be read, a system warning icon is used, so a small
            // icon is always set.
            builder.setSmallIcon(getApplicationIcon(context));
        }
        if (config.largeIcon != 0) {
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), config.largeIcon);
            if (largeIconBitmap != null) {
                builder.setLargeIcon(largeIconBitmap);
            }
        }

        Object badgeObj = bundle.get(Global.BUNDLE_KEY_BADGE);
        if (badgeObj != null) {
            // The badge may arrive as a string or a number, so it is parsed from toString(). A
            // non-numeric value sets no number.
            try {
                int badgeNumber = Integer.parseInt(badgeObj.toString());
                builder.setNumber(badgeNumber);
            } catch (NumberFormatException ignored) {
            }
        }

        // Set lights if provided.
        if (config.lightsArgb != 0) {
            builder.setLights(config.lightsArgb, config.lightsOnMs, config.lightsOffMs);
        }


        return builder;
    }

    private static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * This method iterates through a categories provided by the developer and maps those {@code action} items to
     * Android's notification.  This makes them actionable within the context of a Push notification.
     *
     * <p>In order for {@link #buildPendingIntent(Context, Intent, Bundle)} to not fail, the developer must use a
     * concrete {@link Intent} for their implementation.</p>
     *
     * @param builder to mutate.
     * @param config {@link NotificationConfig} that stores all the customizations needed to build the notification.
     * @param bundle containing information about the Push payload.
     */
    private void formatActionCategories(@NonNull NotificationCompat.Builder builder, @NonNull NotificationConfig config, @NonNull Bundle bundle) {
        // If there are any categories and a category for this action...
        if (config.actionCategories.size() > 0 && bundle.containsKey(Global.BUNDLE_KEY_CATEGORY)) {
            // Without "_nid", a random UUID is used. Every action of this notification shares
            // uid.hashCode() as its request code.
            String uid = bundle.getString(Global.EXTRA_NOTIFICATION_ID, UUID.randomUUID().toString());
            String categoryName = bundle.getString(Global.BUNDLE_KEY_CATEGORY);

            // Get all the actions in this category.
            List<NotificationConfig.ActionWrapper> actions = config.actionCategories.get(categoryName);
            if (actions != null) {
                for (NotificationConfig.ActionWrapper action : actions) {

                    // Failures are caught for each action, so one bad Intent drops only that
                    // action and the rest are still added.
                    try {
                        // ... build the action and add it to the notification
                        builder.addAction(
                                action.getAction(context, uid.hashCode(), bundle)
                        );
                    } catch (ClassNotFoundException e) {
                        Carnival.getLogger().e(Global.LOG_TAG, "Cannot build PendingIntent for Action \"" + action.title + "\" in category \"" + categoryName + "\":\n" + e.getMessage());
                    } catch (IllegalArgumentException e) {
                        Carnival.getLogger().e(Global.LOG_TAG, "Cannot build PendingIntent for Action \"" + action.title + "\" in category \"" + categoryName + "\" because the Intent is implicit.\n" + e.getMessage());
                    }
                }
            }
        }
    }

    /* Check if the sound has been set by the customer for the given push,
     * if otherwise fall back to the default. This method also check the device's volume in order to
     * decide if we should set any sound or not.
     * Finally we set the sound for the push, and vibration if required.
     */
    private void formatAudioConfig(@NonNull NotificationCompat.Builder builder, @NonNull NotificationConfig config, @NonNull Bundle bundle) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Silent and vibrate ringer modes override all sound configuration and also replace the
        // defaults that formatBasics set.
        if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) ||
                (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {

            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        } else if (config.sound != null) {
            /* Now check if the customer has defined a specific sound for the push,
             * that will be used in any case. Never fall back to default tone.
             */

            builder.setSound(config.sound);

        } else if (bundle.containsKey(Global.BUNDLE_KEY_SOUND)) {
            // For example, "chime.mp3" becomes "chime" and "a.b.wav" becomes "a.b". A name with no
            // dot is used as is.
            String soundName = bundle.getString(Global.BUNDLE_KEY_SOUND, "");
            // Strip any file extension from the sound name.
            if (soundName.contains(".")) {
                soundName = soundName.substring(0, soundName.lastIndexOf('.'));
            }

            // Default is a special reserved word, don't need to give any sound.
            if (!"default".equalsIgnoreCase(soundName)) {

                int resourceId =
                        context.getResources().getIdentifier(soundName, "raw", context.getPackageName());

                // getIdentifier returns 0 when no raw resource matches, and in that case the name
                // itself is parsed as a sound URI.
                if (resourceId != 0) {
                    builder.setSound(Uri.parse(
                            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() +
                                    "/" + resourceId));
                } else {
                    builder.setSound(Uri.parse(soundName));
                }
            }
        }

    }

    /**
     * Allows a deep link to be triggered when the notification is opened.
     *
     * This stacks from left-to-right:
     * <ol>
     *     <li>Application's Launcher Activity.</li>
     *     <li>A VIEW Intent for the URL in bundle[_u].</li>
     * </ol>
     *
     * This is used whenever the bundle contains the deep link key.
     *
     * @param bundle containing information about the Push payload.
     */
    private void buildDeepLinkContentIntent(@NonNull NotificationCompat.Builder builder, Bundle bundle) {
        String deepLinkUrl = bundle.getString(Global.BUNDLE_KEY_DEEP_LINK);
        // setup the intent to open the target URL
        Intent activityIntent = getIntentProvider().buildIntent();
        activityIntent.putExtras(bundle);
        activityIntent.setAction(Intent.ACTION_VIEW);
        activityIntent.setData(Uri.parse(deepLinkUrl));
        // All extras, including "_u", travel with the VIEW Intent. The resulting stack is launcher
        // Activity, then this Intent.
        activityIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        PendingIntent pendingIntent = buildBackStackToMainActivity(
                context, activityIntent, 0, PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(pendingIntent);
    }

    /**
     * Allows the default {@link MessageActivity} implementation to be used when opening the notification.
     *
     * <ul>
     *     <li>This method requires the MessageID, which will be provided by
     *     {@link #getMidFromPayload(Bundle)}</li>
     *     <li>This method requires the Bundle to contain an Extra for the MessageID.  It will be a redundant call
     *     to put it here, but it is for thoroughness.</li>
     *     <li>This method uses {@link IntentProvider#buildIntentToMessageActivity(Context, Bundle, String)} to
     *     build the Intent.</li>
     * </ul>
     *
     * @param builder to mutate.
     * @param bundle containing information about the Push payload.
     * @param messageId to insert into the notification's back stack.
     */
    private void buildMessageContentIntent(@NonNull NotificationCompat.Builder builder, @NonNull Bundle bundle, @NonNull String messageId) {
        bundle.putString(Carnival.EXTRA_MESSAGE_ID, messageId);
        Intent intent = getIntentProvider().buildIntentToMessageActivity(context, bundle, messageId);
        PendingIntent pendingIntent = buildBackStackToMainActivity(context, intent, 0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
    }

    /**
     * Uses the content Intent configured in the {@link NotificationConfig}.
     *
     * <ul>
     *     <li>If the developer sets a {@link NotificationConfig#rawContentIntent}, a {@link PendingIntent} is built
     *         from it with {@link #buildPendingIntent(Context, Intent, Bundle)}.
     *     <li>Otherwise the developer's {@link NotificationConfig#contentIntent} is used as is, so attributions and
     *         events must be handled in the {@link PendingIntent}'s destination.
     * </ul>
     *
     * @param builder to mutate.
     * @param config {@link NotificationConfig} that stores all the customizations needed to build the notification.
     * @param bundle containing information about the Push payload.
     * @param messageId to insert into the notification's back stack.
     */
    private void buildConfiguredContentIntent(@NonNull NotificationCompat.Builder builder, @NonNull NotificationConfig config, @NonNull Bundle bundle, String messageId) {
        // Set the messageID in case the developer opted to not use MessageActivity.
        if (!TextUtils.isEmpty(messageId)) {
            bundle.putString(Carnival.EXTRA_MESSAGE_ID, messageId);
        }
        PendingIntent trueContentIntent = null;
        // rawContentIntent wins over contentIntent. A prebuilt contentIntent is used unchanged, so
        // it carries none of the payload extras.
        PendingIntent pendingIntent = config.contentIntent;
        if (config.rawContentIntent != null) {
            trueContentIntent = buildPendingIntent(context, config.rawContentIntent, bundle);
        } else if (pendingIntent != null) {
            trueContentIntent = pendingIntent;
        }
        builder.setContentIntent(trueContentIntent);
    }

    private void buildDefaultContentIntent(@NonNull NotificationCompat.Builder builder, @NonNull Bundle bundle) {
        Intent defaultIntent = getIntentProvider().getDefaultIntent(context);
        // If the app has no default launch Intent, no content Intent is set at all.
        if (defaultIntent != null) {
            defaultIntent.putExtras(bundle);
            builder.setContentIntent(buildPendingIntent(context, defaultIntent, bundle));
        }
    }

    /**
     * Helper method to assist with building a back stack.
     *
     * The basic structure here is preferred because it builds a valid stack regardless if the app is in the foreground
     * or background when the notification is clicked.
     *
     * The resulting stack is: application's Launcher Activity (if available), nextIntent.
     *
     * @param context to reference for the back stack.
     * @param nextIntent to be the top of the back stack.
     * @return the PendingIntent for the {@code nextIntent} with the appropriate back stack added.
     */
    @NonNull
    private PendingIntent buildBackStackToMainActivity(@NonNull Context context, @Nullable Intent nextIntent, int requestCode, @NotificationConfig.Flags int flags) {
        Intent main = getIntentProvider().getDefaultIntent(context);
        TaskStackBuilder taskStackBuilder = getTaskStackBuilder();

        // The launcher Activity may be unavailable.
        if (main != null) {
            taskStackBuilder.addNextIntent(main);
        }

        taskStackBuilder.addNextIntent(nextIntent);
        return taskStackBuilder.getPendingIntent(requestCode, flags);
    }

    /**
     * Builds a {@link PendingIntent} from the given {@code intent} and will include the extras from the
     * {@code bundle}.
     *
     * @param context to use as reference for creating the intent.
     * @param intent without the aforementioned extras.
     * @param bundle containing information about the Push payload.
     * @return the {@code intent} transformed into a {@link PendingIntent}.
     * @throws IllegalArgumentException if using an implicit Intent
     */
    @Nullable
    private PendingIntent buildPendingIntent(@NonNull Context context, @NonNull Intent intent, @Nullable Bundle bundle) throws IllegalArgumentException  {
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        // Masking with 0xfffffff keeps the low 28 bits, so the default request code is never
        // negative and repeats about every 268435 seconds (about 3.1 days); for example, a time of
        // 0x18F2A3B4C5D ms gives 0x2A3B4C5D.
        int key = (int) (System.currentTimeMillis() & 0xfffffffL);
        PendingIntent retValue = null;

        // A request code or flags placed on the Intent as extras take priority over the time-based
        // key and FLAG_UPDATE_CURRENT.
        int requestCode = intent.getIntExtra("com.belmenia.sdk.EXTRA_KEY_REQUEST_CODE", key);

        int flags = intent.getIntExtra("com.belmenia.sdk.EXTRA_KEY_FLAGS", PendingIntent.FLAG_UPDATE_CURRENT);
        intent.putExtras(bundle);

        // The attached Message and its ID are written after the payload extras, so they replace
        // any MESSAGE_ID copied from the bundle.
        if(message != null) {
            intent.putExtra(Carnival.EXTRA_PARCELABLE_MESSAGE, message);
            intent.putExtra(Carnival.EXTRA_MESSAGE_ID, message.getMessageID());
        }

        Class<?> intentClass = null;
        // When the Intent has no component, no class is resolved and the method returns null
        // rather than throwing.
        if (intent.getComponent() != null) {
            try {
                intentClass = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                /* This is a user defined error, so fall back gracefully to the application's launcher Activity. */
                Intent defaultIntent = getIntentProvider().getDefaultIntent(context);
                // The fallback uses the launcher Intent, which does not get the payload extras
                // that were put on the original Intent.
                retValue = PendingIntent.getActivity(context, requestCode, defaultIntent, flags);
                Carnival.getLogger().e(Global.LOG_TAG, "Failed to find class \"" + intent.getComponent().getClassName() + "\" while building Notification PendingIntent, reverting to Application's Launcher Activity: " + defaultIntent);
            }
        }

        if (intentClass != null) {
            // MessageActivity is tested before the general Activity case so that it gets the
            // launcher back stack instead of a bare getActivity.
            if (MessageActivity.class.isAssignableFrom(intentClass)) {
                retValue = buildBackStackToMainActivity(context, intent, requestCode, flags);
            } else if (Service.class.isAssignableFrom(intentClass)) {
                retValue = PendingIntent.getService(context, requestCode, intent, flags);
            } else if (Activity.class.isAssignableFrom(intentClass)) {
                retValue = PendingIntent.getActivity(context, requestCode, intent, flags);
            } else if (BroadcastReceiver.class.isAssignableFrom(intentClass)) {
                retValue = PendingIntent.getBroadcast(context, requestCode, intent, flags);
            } else {
                // This is reached only for an explicit component that is not a Service, Activity
                // or BroadcastReceiver; formatActionCategories catches it per action.
                throw new IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class");
            }
        }

        return retValue;
    }

    /**
     * Helper method to get the human readable name of the Application associated with the {@code context}.
     *
     * @param context to reference to get the name of the Application.
     * @return the human readable label of the Application, or an empty String if it can not be found.
     */
    @NonNull
    private String getApplicationName(@NonNull Context context) {
        String retValue = "";
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            // An application that cannot be found gives an empty title rather than null.
            retValue = String.valueOf(applicationInfo.loadLabel(packageManager));
        } catch (PackageManager.NameNotFoundException ignored) {
            // We will just return the application name as defined above.
        }

        return retValue;
    }

    /**
     * Helper method to get the application's icon.  If the icon can not be attained it will return the system
     * warning.
     *
     * @param context to use as reference to get the icon.
     * @return the icon of the hosting application or system warning if no valid icon can be found.
     */
    private int getApplicationIcon(@NonNull Context context) {
        String packageName = context.getPackageName();
        int icon = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            icon = applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            Carnival.getLogger().e(Global.LOG_TAG, "Unable to get application icon for notification: " + e.getLocalizedMessage());
        }

        // An icon id of 0 means the application declares no icon.
        return icon != 0 ? icon : android.R.drawable.stat_sys_warning;
    }

    /**
     * Attempts to download the image located at {@code imageUrl}.
     *
     * <p>This operation is synchronous and will <strong>block</strong> the calling thread for a maximum of 5 seconds!
     *
     * @param imageUrl to download.
     * @return the image if it was downloaded in 5 seconds or else null.
     */
    @Nullable
    private Bitmap fetchImageForMessage(@NonNull String imageUrl) {
        URL url;
        try {
            url = new URL(imageUrl);
        } catch (MalformedURLException e) {
            Carnival.getLogger().e(Global.LOG_TAG, "Malformed image URL in Push Payload: " + e.getLocalizedMessage());
            return null;
        }

        AsyncTask<URL, Void, Bitmap> task = new AsyncTask<URL, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(URL... url) {
                Bitmap retValue = null;

                try {
                    // Open the URL and pass to bitmap factory.
                    HttpURLConnection conn = (HttpURLConnection) url[0].openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    retValue = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                } catch (IOException e) {
                    Carnival.getLogger().e(Global.LOG_TAG, "IO Error loading Message image:" + e.getLocalizedMessage());
                }

                return retValue;
            }
        };

        task.execute(url);

        try {
            // A timeout, an interruption or a failure in the task all end here and return null.
            // The background download may keep running after the timeout.
            return task.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Carnival.getLogger().e(Global.LOG_TAG, "Failed to wait for Message Image in GcmIntentService: " + e.getMessage());
            return null;
        }
    }

    /**
     * This class can be used to transform existing bitmaps into circular bitmaps with a border.<br/>
     * <b>Note:</b> the shortest side of the Bitmap becomes the diameter of the resized one.
     */
    private class CircleTransformation {
        private final int margin;

        public CircleTransformation(int margin) {
            this.margin = margin;
        }

        @NonNull
        public Bitmap transform(@NonNull Bitmap source) {
            // For example, a 200x120 source gives size 120. The circle is drawn inside [1,119],
            // and a corner radius of 120 (at least half the side) makes the rounded rect a full
            // circle about 118 px across.
            int size = getShortestSide(source);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // Maps a square
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // The margin of 1 leaves room for the 1 px stroke drawn below, so it is not clipped at
            // the bitmap edge.
            canvas.drawRoundRect(new RectF(margin, margin, size - margin, size - margin), size, size, paint);
            // draws a smooth border
            Paint contourPaint = new Paint();
            // The alpha of 100 out of 255 makes the border a translucent black outline.
            contourPaint.setColor(Color.argb(100, 0, 0, 0));
            contourPaint.setStyle(Paint.Style.STROKE);
            contourPaint.setAntiAlias(true);
            contourPaint.setStrokeWidth(1);
            canvas.drawRoundRect(new RectF(margin, margin, size - margin, size - margin), size, size, contourPaint);
            return output;
        }

        private int getShortestSide(@NonNull Bitmap source) {
            return Math.min(source.getWidth(), source.getHeight());
        }
    }
}
