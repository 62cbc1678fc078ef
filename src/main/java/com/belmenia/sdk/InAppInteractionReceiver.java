package com.belmenia.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * A {@link android.content.BroadcastReceiver} to catch the intent fired when an
 * In-App message is interacted with.
 *
 */
class InAppInteractionReceiver extends BroadcastReceiver {
	private static final String TAG = "InAppInteractionReceiver";
	/**
	 * A weak reference keeps the receiver from holding the activity alive. It starts empty, so
	 * broadcasts are ignored until setActivity is called.
	 */
	private WeakReference<Activity> activity = new WeakReference<>(null);

	/**
	 * Returns this so that it can be chained when registering.
	 */
	public InAppInteractionReceiver setActivity(Activity activity) {
		this.activity = new WeakReference<>(activity);
		return this;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Activity activity = this.activity.get();
		if (activity != null) {
      Message message = intent.getParcelableExtra(Carnival.EXTRA_PARCELABLE_MESSAGE);
			if (message != null) {
				// fire a predefined action to flag that an in-app message was interacted
				trackInAppMessageTap(message);

        // The activity is the context here, so startActivity works without FLAG_ACTIVITY_NEW_TASK.
        launchIntent(activity, intent.getExtras(), GcmIntentService.getNotificationConfig(), message);
			}
		}
	}

	private void trackInAppMessageTap(Message message) {
		SessionEvent event = new SessionEvent("2003");
		event.setMessageId(message.getMessageID());
		Carnival.getInstance().logEvent(event);
	}

  private void launchIntent(Context context, Bundle payload, NotificationConfig notifyConfig, Message message) {

    final Intent resolverIntent;
    if (notifyConfig.rawContentIntent == null) {
      resolverIntent = MessageActivity.intentForMessage(context, payload, message);
    } else {
      // The configured intent is copied, so putting this payload's extras never changes the shared
      // config.
      resolverIntent = new Intent(notifyConfig.rawContentIntent);
      resolverIntent.putExtras(payload);
    }

		// make sure the Intent is launching a component that exists and which sort of component it is
		// fail gracefully if the component cannot be found
		Class launchedClass = null;
		// Implicit intents have no component, so nothing is launched and nothing is logged.
		if (resolverIntent.getComponent() != null) {
			String componentClassName = resolverIntent.getComponent().getClassName();
			try {
				launchedClass = Class.forName(componentClassName);
			} catch (ClassNotFoundException e) {
				Carnival.getLogger().e(Global.LOG_TAG, "Failed to find class \"" + componentClassName + "\" while " +
						"building Intent from In-App Notification interaction.");
			}
		}

		if (launchedClass == null) { return; }

		// using the class type, see what kind of Intent we're going to fire
		if (Service.class.isAssignableFrom(launchedClass)) {
			context.startService(resolverIntent);
		} else if (Activity.class.isAssignableFrom(launchedClass)) {
			context.startActivity(resolverIntent);
		} else if (BroadcastReceiver.class.isAssignableFrom(launchedClass)) {
			context.sendBroadcast(resolverIntent);
		} else {
			// This is thrown from onReceive for a component that is not a Service, Activity or
			// BroadcastReceiver.
			throw new IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a " +
					"Service, Activity, or BroadcastReceiver class");
		}
	}

}
