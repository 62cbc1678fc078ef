package com.belmenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * The main entry point for developers to interact with the Carnival SDK. Provides methods to
 * allow interaction with users messages, attributes and events.
 */
public final class Carnival {

    /**
     * Consulted before an in-app notification is displayed, and is set through
     * setOnInAppNotificationDisplayListener.
     */
    public interface OnInAppNotificationDisplayListener {
        boolean shouldPresentInAppNotification(Message message);
    }

    /**
     * Generic result callback. The SDK's wrappers drop the response code and pass only the result
     * or the Error.
     */
    public interface CarnivalHandler<T> {
        void onSuccess(T result);

        void onFailure(Error error);
    }

    public interface MessagesHandler {
        void onSuccess(ArrayList<Message> messages);

        void onFailure(Error error);
    }

    public interface AttributesHandler {
        void onSuccess();

        void onFailure(Error error);
    }

    public interface MessagesReadHandler {
        void onSuccess();

        void onFailure(Error error);
    }

    public interface MessageDeletedHandler {
        void onSuccess();

        void onFailure(Error error);
    }

    /**
     * This equals ATTRIBUTES | MESSAGE_STREAM | EVENTS (1 | 2 | 4 = 7), so these values act as bit
     * flags for clearDevice.
     */
    public static final int CLEAR_ALL = 7;
    public static final int EVENTS = 4;
    public static final int ATTRIBUTES = 1;
    public static final int MESSAGE_STREAM = 2;

    /**
     * Intent action for receiving message count updates.
     */
    public static final String ACTION_MESSAGE_COUNT_UPDATE = "com.belmenia.sdk.MESSAGE_COUNT_UPDATE";

    /**
     * Extra key to retrieve the updated unread message count when receiving an intent with
     * {@link Carnival}#ACTION_MESSAGE_COUNT_UPDATE as its action.
     */
    public static final String EXTRA_UNREAD_MESSAGE_COUNT = "UNREAD_MESSAGE_COUNT";


    /**
     * Intent action for receiving updates about read messages
     */
    public static final String ACTION_MESSAGE_READ = "com.belmenia.sdk.MESSAGE_READ";

    /**
     * Extra key to retrieve the message id from Carnival intents.
     */
    public static final String EXTRA_MESSAGE_ID = "com.belmenia.sdk.MESSAGE_ID";

    /**
     * Extra key to retrieve the message type from Carnival intents.
     */
    public static final String EXTRA_MESSAGE_TYPE = "com.belmenia.sdk.MESSAGE_TYPE";


    /**
     * Key used internally for retrieving Message data from Intent extras.
     */
    protected static final String EXTRA_PARCELABLE_MESSAGE = "com.belmenia.sdk.PARCELABLE_MESSAGE";

    /**
     * Frames 0 and 1 are isCallingFromOnCreate and submit themselves, so the stack scan starts at
     * index 2.
     */
    private static final int START_SEARCH_DEPTH = 2;
    /**
     * At most 10 frames are inspected: indices 2 through 11, or fewer if the stack is shorter.
     */
    private static final int MAX_SEARCH_DEPTH = 10;

    protected static final String NOTIFICATION_ICON = "com.belmenia.sdk.NotificationIcon";

    /**
     * Lazily created by getInstance. stopEngine sets it back to null, so the next call builds a
     * fresh instance with default fields.
     */
    private static Carnival instance;

    /**
     * Keyed by message id and filled by getMessages and getMessage. HashMap allows a null key, so
     * a null id is simply a lookup that usually misses.
     */
    private HashMap<String, Message> messageCache = new HashMap<String, Message>();

    private SessionTracker sessionTracker;

    private Context applicationContext;

    private String appKey;
    private RunnableExecutor executor;

    private Class<? extends CarnivalMessageListener> onMessageReceivedListener;
    private ActivityMessageReceiver carnivalMessageReceiver;
    private InAppInteractionReceiver carnivalInterfaceReceiver;
    private boolean inAppNotificationsEnabled = true;
    private OnInAppNotificationDisplayListener notificationDisplayListener;

    private Logger logger = new LoggerImpl();


    /**
     * Private constructor to disallow instantiation
     */
    private Carnival() {
    }

    /**
     * Creates the instance on first use. Every later call returns the same object until stopEngine
     * clears it.
     */
    protected static Carnival getInstance() {
        if (instance == null) {
            instance = new Carnival();
        }
        return instance;
    }

    /**
     * Keeps an existing executor and session tracker so work already queued survives a repeated
     * start. The receivers are replaced on every call.
     */
    protected static Carnival init(Context context, String key) {
        Carnival instance = getInstance();
        instance.appKey = key;
        instance.applicationContext = context.getApplicationContext();
        // Only the first init creates the executor. getExecutorQueue throws while this is still
        // null.
        instance.executor = instance.executor == null ? new LockingExecutorService() : instance.executor;
        instance.sessionTracker = instance.sessionTracker == null ? new SessionTracker(context, instance.executor)
                : instance.sessionTracker;
        instance.carnivalMessageReceiver = new ActivityMessageReceiver();
        instance.carnivalInterfaceReceiver = new InAppInteractionReceiver();

        // Receivers are registered when an activity resumes and removed when it pauses, so
        // broadcasts reach only the foreground activity.
        instance.sessionTracker.setLifecycleCallback(new SessionTracker.LifecycleCallback() {
            @Override
            public void onActivityPaused(Activity activity) {
                Carnival.getInstance().unregisterActivityReceivers(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Carnival.getInstance().registerActivityReceivers(activity);
            }
        });
        return instance;
    }

    /**
     * Reads the field directly so that stopping an SDK that never started does not create an
     * instance.
     */
    protected static void stopEngine() {
        if (Carnival.instance != null) {
            Carnival instance = Carnival.getInstance();

            // The queue is shut down first so no queued request runs against the state cleared
            // below.
            if (instance.isQueueRunning()) {
                instance.getExecutorQueue().shutdownNow();
            }
            // applicationContext was set from getApplicationContext in init, so it is the
            // Application. It is still null if init never ran.
            Application applicationContext = (Application) Carnival.getInstance().getApplicationContext();
            if (applicationContext != null) {
                applicationContext.unregisterActivityLifecycleCallbacks(instance.sessionTracker);
            }
            // The tracker is cleared after it is unregistered. Once the instance is null, logEvent
            // on a new instance drops events until startEngine runs again.
            instance.sessionTracker = null;
            Carnival.instance = null;
            Device.clearCache();
            GcmIntentService.setNotificationConfig(null);
        }
    }


    /**
     * Get the logger for global carnival log messages.
     *
     * @return the instance of the logger used in the app
     */
    protected static Logger getLogger() {
        return Carnival.getInstance().logger;
    }


    /**
     * Set the icon to be shown in the notification bar
     *
     * @param icon Resource Id that refers to the image in your application
     */
    @Deprecated
    public static void setNotificationIcon(@DrawableRes int icon) {
        GcmIntentService.getNotificationConfig().setSmallIcon(icon);
    }

    /**
     * Set the responder for activities to launch when user clicks on a push notification or in-app notification
     *
     * @param contentIntent to be launched when the user selects the push notification or in-app notification
     */
    @Deprecated
    public static void setNotificationResponder(Intent contentIntent) {
        contentIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        // Masking to the low 28 bits keeps the value non-negative after the int cast. For example,
        // 0x18F2A3B4C5D & 0xFFFFFFF = 0xA3B4C5D.
        int requestCode = (int) (System.currentTimeMillis() & 0xFFFFFFF);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // keeping the old ones.
        GcmIntentService.getNotificationConfig().setDefaultContentIntent(contentIntent, requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setNotificationConfig(NotificationConfig notificationConfig) {
        GcmIntentService.setNotificationConfig(notificationConfig);
    }

    /**
     * Set the message listener that receives callbacks for message interactions.
     *
     * @param messageReceivedListener to handle events when the user interacts with notifications.
     */
    public static void setMessageReceivedListener(Class<? extends CarnivalMessageListener> messageReceivedListener) {
        Carnival.getInstance().onMessageReceivedListener = messageReceivedListener;
    }

    /**
     * Set whether or not the Carnival SDK will automatically show In App Notifications when Messages are retrieved
     *
     * @param enabled If set to true, the Carnival SDK will automatically show In App Notifications when new Messages
     *                are retrieved, else it will not.
     */
    public static void setInAppNotificationsEnabled(boolean enabled) {
        // A new-message check happens only on a disabled-to-enabled transition. Enabling when
        // already enabled, or disabling, just stores the flag.
        if (!Carnival.getInstance().inAppNotificationsEnabled && enabled) {
            // Going from disabled to enabled, so check for new messages
            Carnival engine = Carnival.getInstance();
            SessionTracker sessionTracker = engine.getSessionTracker();
            // Before startEngine there is no session tracker and nothing to check.
            if (sessionTracker != null) {
                sessionTracker.checkForNewMessages(engine.getApplicationContext());
            }
        }
        Carnival.getInstance().inAppNotificationsEnabled = enabled;
    }

    /**
     * Initialize the Carnival Manager and start up the engine.
     *
     * @param context a context object used to obtain the application context
     * @param key     your Carnival Application Key, 40 characters long.
     */
    public static void startEngine(Context context, @Size(40) String key) {
        // All checks run before any state changes, so a rejected call leaves the SDK untouched.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (key == null) {
            throw new IllegalArgumentException("app key cannot be null");
        }

        // The key must be exactly 40 characters. Any other length throws, including an empty
        // string.
        if (40 != key.length()) {
            throw new IllegalArgumentException("app key has to be 40 characters long");
        }

        // init must run first because it creates the session tracker registered below and the
        // executor passed to GCMHelper.
        Carnival carnival = init(context.getApplicationContext(), key);

        Application applicationContext = (Application) context.getApplicationContext();
        applicationContext.registerActivityLifecycleCallbacks(carnival.sessionTracker);

        GCMHelper.init(context, carnival.getExecutorQueue());
    }

    /**
     * Sets a callback that's executed before displaying an in-app notification.
     *
     * @param listener for a callback that's executed before displaying an in-app notification.
     */
    public static void setOnInAppNotificationDisplayListener(OnInAppNotificationDisplayListener listener) {
        Carnival.getInstance().notificationDisplayListener = listener;
    }

    /**
     * Updates the Carnival system with the current location information.
     *
     * @param location a Location object
     */
    public static void updateLocation(Location location) {
        submit(new RequestRunnable.PostLocationRunnable(location));
    }

    /**
     * Enables or disables updating the device location from the user IP Address
     */
    public static void setGeoIpTrackingEnabled(boolean isEnabled) {
        submit(new RequestRunnable.PutGeoIpEnabledRunnable(isEnabled, null));
    }

    /**
     * Updates the user_id.
     *
     * @param userId the new user_id.
     */
    public static void setUserId(@Nullable String userId, @Nullable final CarnivalHandler<Void> handler) {
        // The response code is discarded. handler receives null on success and only the Error on
        // failure.
        submit(new RequestRunnable.PutUserIdRunnable(userId, new RequestRunnable.ResponseHandler<Void>() {
            @Override
            public void onSuccess(int responseCode, Void response) {
                if (handler != null) {
                    handler.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int code, Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }
        }));
    }

    /**
     * Sets the current user email.
     *
     * @param email The user's email
     */
    public static void setUserEmail(@Nullable String email, @Nullable final CarnivalHandler<Void> handler) {
        submit(new RequestRunnable.PutUserEmailRunnable(email, new RequestRunnable.ResponseHandler<Void>() {
            @Override
            public void onSuccess(int code, Void response) {
                if (handler != null) {
                    handler.onSuccess(null);
                }

            }

            @Override
            public void onFailure(int code, Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }
        }));
    }

    /**
     * Get the number of unread Messages
     *
     * @return number of unread Messages
     */
    @Deprecated
    public static int getUnreadMessageCount() {
        return Message.getUnreadMessageCount();
    }

    /**
     * Get the number of unread Messages
     *
     * @param handler optional callback that receives the number of unread Messages
     */
    public static void getUnreadMessageCount(@Nullable CarnivalHandler<Integer> handler) {
        Message.getUnreadMessageCount(handler);
    }

    /**
     * Get the current device ID.
     * <p>
     * This must be called after {@link Carnival#startEngine(Context, String)}.
     *
     * @param carnivalHandler optional callback that will be called when a response is received.
     */
    public static void getDeviceId(@Nullable final CarnivalHandler<String> carnivalHandler) {
        // This check runs on the calling thread, so a call before startEngine throws instead of
        // queuing.
        if (Carnival.getInstance().getApplicationContext() == null) {
            throw new IllegalStateException("getDeviceId() must be called after Carnival.startEngine()");
        }

        submit(new RequestRunnable.GetDeviceRunnable(new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int responseCode, Device device) {
                if (carnivalHandler != null) {
                    carnivalHandler.onSuccess(device.getDeviceId());
                }

            }

            @Override
            public void onFailure(int code, Error error) {
                if (carnivalHandler != null) {
                    carnivalHandler.onFailure(error);
                }
            }
        }));
    }

    /**
     * Returns a reference to all messages in this Application message stream.
     *
     * @param messagesHandler optional callback that will be called when a response is received.
     */
    public static void getMessages(@Nullable final MessagesHandler messagesHandler) {
        submit(new RequestRunnable.GetMessagesRunnable(new RequestRunnable.ResponseHandler<List<Message>>() {
            @Override
            public void onSuccess(int code, List<Message> messages) {
                // Every returned message is cached before the caller sees it, so later getMessage
                // calls for these ids skip the network.
                for (Message message : messages) {//update cache
                    Carnival.getInstance().putCachedMessage(message);
                }

                if (messagesHandler != null) {
                    // The caller gets its own copy, so changes to it do not affect the list held
                    // by the request.
                    messagesHandler.onSuccess(new ArrayList<>(messages));
                }
            }

            @Override
            public void onFailure(int code, Error error) {
                if (messagesHandler != null) {
                    messagesHandler.onFailure(error);
                }
            }
        }));
    }

    /**
     * Returns a details of a given message Id.
     *
     * @param messageId      id to be used to retrieve the message from the server.
     * @param messageHandler optional callback that will be called when a response is received.
     */
    public static void getMessage(@Nullable String messageId, @Nullable final CarnivalHandler<Message> messageHandler) {
        // On a cache hit the handler runs synchronously on the caller's thread and nothing is
        // queued. A miss goes through the executor.
        Message cachedMessage = Carnival.getInstance().getCachedMessage(messageId);
        if (cachedMessage != null) {
            if (messageHandler != null) {
                messageHandler.onSuccess(cachedMessage);
            }
        } else {
            submit(new RequestRunnable.GetMessageRunnable(messageId, new RequestRunnable.ResponseHandler<Message>() {
                @Override
                public void onSuccess(int code, Message message) {
                    //update cache the message
                    Carnival.getInstance().putCachedMessage(message);
                    if (messageHandler != null) {
                        messageHandler.onSuccess(message);
                    }
                }

                @Override
                public void onFailure(int code, Error error) {
                    if (messageHandler != null) {
                        messageHandler.onFailure(error);
                    }
                }
            }));
        }
    }

    /**
     * Log a CarnivalEvent and add it to the event stream.
     *
     * @param eventName the name of the event created.
     */
    public static void logEvent(@Nullable String eventName) {
        logEvent(EventSource.SOURCE_CARNIVAL, eventName);
    }

    /**
     * Log a CarnivalEvent with the given source. Empty names are ignored.
     *
     * @param source    source of the event.
     * @param eventName name of the Carnival event.
     */
    public static void logEvent(@NonNull EventSource source, @Nullable String eventName) {
        // Null or empty names are dropped silently and no event is recorded.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Event event = new CustomEvent(source.getName(), eventName);
        Carnival.getInstance().logEvent(event);
    }


    /**
     * A null message is ignored. The impression type's code, as a string, becomes the event name,
     * tagged with the message id.
     */
    public static void registerMessageImpression(CarnivalImpressionType type, @Nullable Message message) {
        if (message == null) {
            return;
        }
        SessionEvent event = new SessionEvent(String.valueOf(type.getCode()));
        event.setMessageId(message.getMessageID());
        getInstance().logEvent(event);
    }

    public static void setMessageRead(@Nullable Message message, @Nullable MessagesReadHandler handler) {
        // Wraps the single message so both entry points share one request path.
        setMessagesRead(Collections.singletonList(message), handler);
    }

    /**
     * A null or empty list returns without calling handler.
     */
    public static void setMessagesRead(@Nullable List<Message> messages, @Nullable final MessagesReadHandler handler) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Local read flags are set before the request is sent and are not reverted if it fails.
        for (Message message : messages) {
            if (message != null) {
                message.setRead(true);
            }
        }
        submit(new RequestRunnable.PostMessagesMarkAsReadRunnable(messages, new RequestRunnable.ResponseHandler<Void>() {
            @Override
            public void onSuccess(int code, Void response) {
                if (handler != null) {
                    handler.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }
        }));
    }

    /**
     * With a null message nothing is submitted and handler is never called. A deleted message is
     * also dropped from the message cache.
     */
    public static void deleteMessage(@Nullable final Message message, @Nullable final MessageDeletedHandler handler) {
        if (message != null) {
            submit(new RequestRunnable.DeleteMessageRunnable(message.getMessageID(), new RequestRunnable.ResponseHandler<Void>() {
                @Override
                public void onSuccess(int code, Void response) {
                    Carnival.getInstance().messageCache.remove(message.getMessageID());
                    if (handler != null) {
                        handler.onSuccess();
                    }
                }

                @Override
                public void onFailure(int code, Error error) {
                    if (handler != null) {
                        handler.onFailure(error);
                    }
                }
            }));
        }
    }

    /**
     * Add the attributes in the given {@link AttributeMap} to the device.
     *
     * @param handler optional callback that will be called when a response is received.
     */
    public static void setAttributes(AttributeMap attributeMap, @Nullable final AttributesHandler handler) {
        submit(new RequestRunnable.PutAttributeMapOnDeviceRunnable(attributeMap, new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int code, Device response) {
                if (handler != null) {
                    handler.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }
        }));
    }

    /**
     * Removes an attribute from the device based on the attributeName
     * provided.
     *
     * @param attributeName represents the name of the custom attribute to be
     *                      removed
     */
    public static void removeAttribute(String attributeName) {
        removeAttribute(attributeName, null);
    }

    /**
     * Removes an attribute from the device based on the attributeName
     * provided.
     *
     * @param attributeName represents the name of the custom attribute to be
     *                      removed
     * @param handler       optional callback that will be called when a response is
     *                      received.
     */

    public static void removeAttribute(String attributeName, @Nullable final AttributesHandler handler) {
        submit(new RequestRunnable.RemoveAttributeRunnable(attributeName, new RequestRunnable.ResponseHandler<Void>() {

            @Override
            public void onSuccess(int code, Void response) {
                if (handler != null) {
                    handler.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }

        }));
    }

    /**
     * Clear values off a device.
     *
     * @param clearField Determines which fields to clear; valid values are:
     *                   <li>(ATTRIBUTES)
     *                   <li>(EVENTS)
     *                   <li>(MESSAGE_STREAM)
     *                   <li>(CLEAR_ALL)
     * @param handler    optional callback that will be called when a response is received.
     */
    public static void clearDevice(int clearField, @Nullable final Carnival.CarnivalHandler<Void> handler) {
        // clearField is a bit set of ATTRIBUTES, EVENTS and MESSAGE_STREAM. Pass CLEAR_ALL for all
        // three.
        submit(new RequestRunnable.ClearDeviceRunnable(clearField, new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int code, Device device) {
                if (handler != null) {
                    handler.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int code, Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }
        }));
    }

    public static void setLogger(Logger logger) {
        Carnival.getInstance().logger = logger;
    }

    protected SessionTracker getSessionTracker() {
        return this.sessionTracker;
    }

    /**
     * Throws until init has run, which is why requests made before startEngine fail here.
     */
    @NonNull
    RunnableExecutor getExecutorQueue() {
        if (executor == null) {
            throw new IllegalStateException("Carnival.init() Must be called first\nMake Sure Carnival.startEngine() has" +
                    " been called from your Application's onCreate method");
        }
        return executor;
    }

    void setExecutorQueue(RunnableExecutor queue) {
        this.executor = queue;
    }

    protected Class<? extends CarnivalMessageListener> getMessageReceivedListener() {
        return onMessageReceivedListener;
    }

    protected String getAppKey() {
        return appKey;
    }

    protected Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Refreshes the cache as a side effect of a handler-less getMessages.
     */
    protected void updateMessagesCache() {
        getMessages(null);
    }

    protected Message getCachedMessage(@Nullable String messageId) {
        return messageCache.get(messageId);
    }

    protected void putCachedMessage(Message message) {
        messageCache.put(message.getMessageID(), message);
    }

    protected void clearMessageCache() {
        messageCache.clear();
    }

    /**
     * @return returns whether or not the Carnival SDK has been started
     */
    protected Boolean isStarted() {
        // Started means init has stored an application context. stopEngine discards the whole
        // instance, so this reads false afterwards.
        return getApplicationContext() != null;
    }

    /**
     * Save a single Event through the session tracker.
     *
     * @param event the Event object to be logged.
     */
    protected void logEvent(Event event) {
        // Events are dropped silently when there is no session tracker, which is the case before
        // startEngine or after stopEngine.
        if (sessionTracker != null && event != null) {
            sessionTracker.saveEvent(event);
        }
    }

    protected boolean isInAppNotificationsEnabled() {
        return inAppNotificationsEnabled;
    }


    protected OnInAppNotificationDisplayListener getOnInAppNotificationDisplayListener() {
        return notificationDisplayListener;
    }

    private boolean isQueueRunning() {
        return executor != null && !executor.isShutdown();
    }

    /**
     * The same two receiver objects are reused for every activity. setActivity re-points them at
     * the activity being resumed.
     */
    private void registerActivityReceivers(Activity activity) {
        if (activity != null) {
            IntentFilter intentFilter = new IntentFilter(Global.CARNIVAL_MESSAGE_RECEIVED);
            registerAppReceiver(activity, carnivalMessageReceiver.setActivity(activity), intentFilter);

            IntentFilter actionFilter = new IntentFilter(Global.CARNIVAL_IN_APP_TAPPED);
            registerAppReceiver(activity, carnivalInterfaceReceiver.setActivity(activity), actionFilter);
        }
    }

    /**
     * From API 33 the export flag can be passed. RECEIVER_NOT_EXPORTED keeps other apps from
     * delivering to these receivers.
     */
    private static void registerAppReceiver(Activity activity, android.content.BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * That exception is swallowed so pausing never fails.
     */
    private void unregisterActivityReceivers(Activity activity) {
        if (activity != null) {
            try {
                // Unregistering receivers from our internal activity handlers
                activity.unregisterReceiver(carnivalMessageReceiver);
                activity.unregisterReceiver(carnivalInterfaceReceiver);

            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Walks the current stack looking for any Application subclass's onCreate among the inspected
     * frames.
     */
    private static boolean isCallingFromOnCreate() {
        Throwable t = new Throwable();
        StackTraceElement[] elements = t.getStackTrace();
        Class cls;

        for (int i = START_SEARCH_DEPTH; i < START_SEARCH_DEPTH + MAX_SEARCH_DEPTH; ++i) {
            if (i >= elements.length) {
                break;
            }
            StackTraceElement ste = elements[i];
            try {
                cls = Class.forName(ste.getClassName());
                if (Application.class.isAssignableFrom(cls) && "onCreate".equals(ste.getMethodName())) {
                    // Calling from onCreate of some Application
                    return true;
                }
            } catch (ClassNotFoundException e) {
                // The scan stops at the first frame whose class cannot be loaded and reports
                // false.
                return false;
            }
        }

        return false;
    }

    /**
     * Every public request goes through here so that calls made during Application.onCreate are
     * rejected.
     */
    private static void submit(RequestRunnable runnable) {
        RequestRunnable.ResponseHandler responseHandler = runnable.getResponseHandler();

        // During Application.onCreate the runnable is never queued. handler receives code -1
        // synchronously, and without a handler the request is lost silently.
        if (!isCallingFromOnCreate()) {
            Carnival.getInstance().getExecutorQueue().submit(runnable);
        } else {
            if (responseHandler != null) {
                responseHandler.onFailure(-1, new Error("Carnival Device updates cannot be made during Application#onCreate()."));
            }
        }
    }

    /**
     * Builds a multi-line diagnostic summary. The cached device JSON is indented by 2 spaces.
     */
    private static String debugInfo() {
        StringBuilder sb = new StringBuilder();
        Device cachedDevice = Device.fromCache();
        Device device = new Device();
        try {
            sb.append("Endpoint: ")
                    .append(Global.getBaseURL())
                    .append("\n")
                    .append("App ID: ").append(Carnival.getInstance().getAppKey())
                    .append("\n")
                    .append("Project ID: ").append(GCMHelper.getInstance().getGcmProjectId())
                    .append("\n")
                    .append("Device ID: ").append(device.getDeviceId() != null ? device.getDeviceId() : "No Device ID")
                    .append("\n")
                    .append("Device: ").append(cachedDevice != null ? cachedDevice.toJson().toString(2) : "No cached Device");

        } catch (JSONException e) {
            // On a JSON failure the partially built text is still returned.
            e.printStackTrace();
        }

        return sb.toString();
    }


    /**
     * Shows the given message as an in-app notification for testing.
     */
    static void testInAppMessage(Activity activity, final Message message) {
        // The click broadcast is sent through the application context, while the notification
        // itself needs the activity.
        final Context context = activity.getApplicationContext();

        InAppNotification.Builder builder = new InAppNotification.Builder(activity);
        builder.setTitle(message.getTitle())
                .setText(message.getText())
                .setImageUrl(message.getImageURL())
                .setOnShowListener(new InAppNotification.OnShowListener() {
                    @Override
                    public void onShow(InAppNotification notification) {
                        // Showing the notification counts as an in-app view impression for this
                        // message.
                        Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This action matches the filter registered for carnivalInterfaceReceiver,
                        // so the currently registered activity handles the click.
                        Intent intent = new Intent(Global.CARNIVAL_IN_APP_TAPPED);
                        intent.putExtra(EXTRA_PARCELABLE_MESSAGE, message);
                        intent.putExtra(EXTRA_MESSAGE_ID, message.getMessageID());
                        context.sendBroadcast(intent);
                    }
                });
        builder.build().show();
    }

    private static Device getDevice() {
        return Device.fromCache();
    }

    /**
     * Queues the request directly and skips the Application.onCreate check that submit applies.
     */
    private static void submitAttribute(String key, Device.Attribute attribute, final AttributesHandler handler) {
        RequestRunnable.PutAttributesOnDeviceRunnable runnable = new RequestRunnable.PutAttributesOnDeviceRunnable(key, attribute, new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int code, Device response) {
                if (handler != null) {
                    handler.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }
        });
        Carnival.getInstance().getExecutorQueue().submit(runnable);
    }

    /**
     * Like submitAttribute, this bypasses submit and queues straight onto the executor.
     */
    private static void setWrapper(String systemName, String version) {
        RequestRunnable.SetWrapperInfoRunnable runnable = new RequestRunnable.SetWrapperInfoRunnable(systemName, version);
        Carnival.getInstance().getExecutorQueue().submit(runnable);
    }
}
