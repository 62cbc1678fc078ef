package com.belmenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the application's activities (registered as its lifecycle callbacks by
 * Carnival.startEngine): forwards each activity resume and pause to the LifecycleCallback, and
 * keeps the events logged during the session until an activity's pause sends them.
 */
class SessionTracker implements Application.ActivityLifecycleCallbacks {

    interface LifecycleCallback {
        void onActivityPaused(Activity activity);

        void onActivityResumed(Activity activity);
    }

    private final RunnableExecutor executor;
    private final List<Event> events = new ArrayList<>();
    private LifecycleCallback lifecycleCallback;

    SessionTracker(Context context, RunnableExecutor executor) {
        this.executor = executor;
    }

    void setLifecycleCallback(LifecycleCallback lifecycleCallback) {
        this.lifecycleCallback = lifecycleCallback;
    }

    synchronized void saveEvent(Event event) {
        events.add(event);
    }

    /**
     * Sends the events saved since the last send to the push server's event stream in one request.
     * A failed send puts them back in front of those saved meanwhile, for the next send.
     */
    void sendEvents() {
        final List<Event> sending;
        synchronized (this) {
            if (events.isEmpty()) {
                return;
            }
            sending = new ArrayList<>(events);
            events.clear();
        }
        executor.submit(new RequestRunnable.PostEventsRunnable(sending, new RequestRunnable.ResponseHandler<Void>() {
            @Override
            public void onSuccess(int code, Void response) {
            }

            @Override
            public void onFailure(int code, Error error) {
                synchronized (SessionTracker.this) {
                    events.addAll(0, sending);
                }
                Carnival.getLogger().e(Global.LOG_TAG, "Sending events failed: " + error.getMessage());
            }
        }));
    }

    /**
     * Fetches the message stream into the message cache and broadcasts the unread count.
     */
    void checkForNewMessages(final Context context) {
        executor.submit(new RequestRunnable.GetMessagesRunnable(new RequestRunnable.ResponseHandler<List<Message>>() {
            @Override
            public void onSuccess(int code, List<Message> messages) {
                for (Message message : messages) {
                    Carnival.getInstance().putCachedMessage(message);
                }
                Intent intent = new Intent(Carnival.ACTION_MESSAGE_COUNT_UPDATE);
                intent.putExtra(Carnival.EXTRA_UNREAD_MESSAGE_COUNT, Message.getUnreadMessageCount());
                context.sendBroadcast(intent);
            }

            @Override
            public void onFailure(int code, Error error) {
                Carnival.getLogger().e(Global.LOG_TAG, "Checking for new messages failed: " + error.getMessage());
            }
        }));
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (lifecycleCallback != null) {
            lifecycleCallback.onActivityPaused(activity);
        }
        sendEvents();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (lifecycleCallback != null) {
            lifecycleCallback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
