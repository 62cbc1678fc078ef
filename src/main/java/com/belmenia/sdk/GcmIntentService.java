package com.belmenia.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * A service that receives messages from GCM and manages them as appropriate for the library.
 * <p/>
 * Messages with an alert are shown as a notification built with the {@link CarnivalNotificationExtender}.
 * Messages that are not deep links are first offered to the registered {@link CarnivalMessageListener},
 * and a broadcast is sent for each message that carries a message ID.
 * <p/>
 * To use it in your manifest, make sure the following is included:
 * <pre>{@code
 * <service
 *   android:name="com.belmenia.sdk.GcmIntentService"
 *   android:enabled="true"
 *   android:exported="false" />
 * }</pre>
 */
public final class GcmIntentService extends GcmListenerService {

	private static final String DEFAULT_NOTIFICATION_ID = "123";

	private static NotificationConfig notificationConfig;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	private CarnivalMessageListener carnivalMessageListener;
	private RunnableExecutor carnivalLockingExecutorService;

	/**
	 * Overrides the notification manager that will be used to display the notification.
   *
   * @param notificationManager the notification manager to use
   */
	protected void setNotificationManager(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

  /**
   * Overrides the carnivalMessageListener that will be used.
   *
   * @param carnivalMessageListener the carnivalMessageListener to use
   */
  protected void setCarnivalMessageListener(CarnivalMessageListener carnivalMessageListener) {
    this.carnivalMessageListener = carnivalMessageListener;
  }

	/**
	 * Overrides the executor service whose thread lock is held while the message listener runs.
   *
   * @param lockingExecutorService the locking service to use
   */
  protected void setCarnivalLockingExecutorService(RunnableExecutor lockingExecutorService) {
    this.carnivalLockingExecutorService = lockingExecutorService;
  }

	/**
	 * Overrides the builder used for the notification.
   *
   * @param builder the builder to use
   */
	protected void setBuilder(NotificationCompat.Builder builder) {
		this.builder = builder;
	}

	private NotificationManager getNotificationManager() {
		return notificationManager == null ? (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE) : this.notificationManager;
	}

  public CarnivalMessageListener getCarnivalMessageListener() {
    // Without a set listener, a new instance is created on every call.
    return carnivalMessageListener == null ? instantiateCarnivalMessageListener() : carnivalMessageListener;
  }

  public RunnableExecutor getCarnivalLockingExecutorService() {
    //Defaults to the Carnival executor queue unless an executor service was set.
    return (carnivalLockingExecutorService == null) ? Carnival.getInstance().getExecutorQueue() : carnivalLockingExecutorService;
  }

	private NotificationCompat.Builder getBuilder() {
		// A fresh builder is made per message. A builder set through setBuilder is reused, so
		// extras from earlier messages stay on it.
		return builder == null ? new NotificationCompat.Builder(getBaseContext()) : this.builder;
	}

	@Override
	public final void onMessageReceived(String from, final Bundle message) {
		// An empty bundle is dropped before anything else: no notification, no listener call and
		// no broadcast.
		if (message.isEmpty()) {
			return;
		}

		final CarnivalNotificationExtender extender = getCarnivalNotificationExtender();

    // Deep-link messages bypass the listener and never send the received broadcast; only an alert
    // can make them visible.
    if (CarnivalNotificationExtender.isDeepLinkNotification(message)) {
      publishCarnivalMessage(message, extender);
    } else {
      // The message ID is read before the listener runs, and the broadcast below goes out whether
      // or not the listener took over display.
      String mid = CarnivalNotificationExtender.getMidFromPayload(message);
      boolean shouldDelegateNotification = sendNotificationToListener(message);
      // A listener returning true means it handles display itself, so the library shows nothing.
      if (!shouldDelegateNotification) {
        publishCarnivalMessage(message, extender);
      }
      {
        // Fire broadcast for message received
        if (mid != null) {
          Intent intent = new Intent(Global.CARNIVAL_MESSAGE_RECEIVED);
          intent.putExtra(Carnival.EXTRA_MESSAGE_ID, mid);
          sendBroadcast(intent);
        }
      }
    }
	}

  /**
   * Returns false when no listener is set or one can't be created, so the library shows the
   * notification.
   */
  private boolean sendNotificationToListener(@NonNull final Bundle message) {
    boolean shouldDelegate = false;
    CarnivalMessageListener listener = getCarnivalMessageListener();
    if (listener != null) {
      RunnableExecutor executor = getCarnivalLockingExecutorService();
      // The ID is read once so that lock and unlock always act on the same thread.
      long threadId = Thread.currentThread().getId();
      if (executor instanceof LockingExecutorService) {
        LockingExecutorService lockingExecutor = (LockingExecutorService) executor;
        try {
          //Locking this thread rejects executor submissions made from within the listener
          lockingExecutor.lockThread(threadId);
          shouldDelegate = listener.onMessageReceived(getApplicationContext(), message, null);
        } finally {
          //Unlocks the thread, regardless of the result of the message listener
          lockingExecutor.unlockThread(threadId);
        }
      } else {
        //fail-safe
        shouldDelegate = listener.onMessageReceived(getApplicationContext(), message, null);
      }
    }
    return shouldDelegate;
  }

  @Nullable
  private CarnivalMessageListener instantiateCarnivalMessageListener() {
    // The class needs a public no-argument constructor. Any failure is only logged and gives null,
    // which falls back to the library's notification.
    Class<? extends CarnivalMessageListener> messageReceivedListener = Carnival.getInstance().getMessageReceivedListener();
    if (messageReceivedListener != null) {
      try {
        return messageReceivedListener.getConstructor().newInstance();
      } catch (Exception e) {
        Carnival.getLogger().e(Global.LOG_TAG, "Failed to instantiate message listener " + messageReceivedListener.getCanonicalName() + ": " + e.getLocalizedMessage());
      }
    }
    return null;
  }

  private void publishCarnivalMessage(@NonNull final Bundle message, CarnivalNotificationExtender extender) {
		String alert = CarnivalNotificationExtender.getAlertFromPayload(message);

		// A message with no alert is never shown, but its broadcast is still sent.
		if (TextUtils.isEmpty(alert)) {
			return;
    }

    //Use the configured builder, or a new one if none was set
		NotificationCompat.Builder builder = getBuilder();

		//Add message payload to the intent
		builder.addExtras(message);

    //Apply the CarnivalNotificationExtender last.
    builder.extend(extender);

		// Equal IDs replace each other in the tray. With neither a collapse key nor a notification
		// ID, every message uses "123", hash 48690, and the newest replaces the last.
		int id = generateAndroidNotificationID(message);

    NotificationManager notificationManager = getNotificationManager();

    if (isOreoOrLater()) {
      // This runs for every message; the platform treats an existing channel ID as an update
      // rather than a duplicate.
      NotificationChannel defaultChannel = getNotificationConfig().getDefaultNotificationChannel();
			//Register the SDK's default notification channel
			notificationManager.createNotificationChannel(defaultChannel);

			//If the message payload has a channel id already assigned, use it
			//Otherwise use the default notification channel
			if (notificationManager.getNotificationChannel(message.getString(Global.BUNDLE_KEY_CHANNEL_ID)) == null) {
        builder.setChannelId(defaultChannel.getId());
      }
    }

    notificationManager.notify(id, builder.build());
  }

  public Boolean isOreoOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

	//Returns the collapse key from payload if it exists.
	//If not, returns the notification id from payload if it exists.
	//If not, returns a default notification id.
	private int generateAndroidNotificationID(@NonNull final Bundle extras) {
		// The collapse key wins over the notification ID, which wins over the default.
		String id = extras.getString(Global.BUNDLE_KEY_PAYLOAD_COLLAPSE_KEY, extras.getString(Global.EXTRA_NOTIFICATION_ID, DEFAULT_NOTIFICATION_ID));
		return id.hashCode();
	}

	/**
	 * The current notification config to use when generating notifications.
	 *
	 * @return the notification config object
	 */
	@NonNull
	protected static NotificationConfig getNotificationConfig() {
		// Created lazily; setting null brings back a fresh default on the next call.
		if (notificationConfig == null) {
			notificationConfig = new NotificationConfig();
		}
    return notificationConfig;
  }

	protected static void setNotificationConfig(@Nullable NotificationConfig notificationConfig) {
		GcmIntentService.notificationConfig = notificationConfig;
	}

	private CarnivalNotificationExtender getCarnivalNotificationExtender() {
		return new CarnivalNotificationExtender(getApplicationContext());
	}

}
