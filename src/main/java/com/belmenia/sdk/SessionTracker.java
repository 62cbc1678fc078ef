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
 * Carnival.startEngine): forwards each activity start and pause to the LifecycleCallback, and
 * keeps the events logged during the session.
 */
class SessionTracker implements Application.ActivityLifecycleCallbacks {

    interface LifecycleCallback {
        void onActivityPaused(Activity activity);

        void onActivityStarted(Activity activity);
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
        if (lifecycleCallback != null) {
            lifecycleCallback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (lifecycleCallback != null) {
            lifecycleCallback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
