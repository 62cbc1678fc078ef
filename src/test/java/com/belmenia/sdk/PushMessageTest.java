/*
 * Drives GcmIntentService.onMessageReceived with payload Bundles and reads the single posted
 * notification from the shadow NotificationManager. Taps are replayed by taking the notification's
 * saved content intent and feeding it to the landing screen, either at creation or as a new
 * intent. assertRoutedTo then checks and consumes the activity start that the routing queued. The
 * banner test also needs the engine registered, so that the message it names exists on the push
 * server.
 */
package com.belmenia.sdk;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.sPushServer;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.belnotra.androidhurricanesapp.presenter.receivers.CarnivalMessageReceiver;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.belnotra.androidhurricanesapp.view.HurricanesPageActivity;
import com.belnotra.androidhurricanesapp.view.LandingStart;
import com.belnotra.androidhurricanesapp.view.NotificationActivity;
import com.belnotra.androidhurricanesapp.view.SoftLandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A push message delivered to GcmIntentService, with the engine and the app's message listener
 * as the application's start sets them up (CarnivalPushManager.startEngine), becomes a notification
 * whose tap opens the landing screen, which routes the message's target to its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void messageBecomesANotificationWhoseTapOpensTheLandingScreenWithTheTarget() {
        // The target passes from the payload into the tap intent's "openScreen" extra.
        Notification notification = deliver("Ida is now a category 4 hurricane", "AL092021");

        assertEquals("Ida is now a category 4 hurricane",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow returns the Intent the PendingIntent was built from, so its component and
        // extras can be checked without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HurricanesLandingActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("AL092021", tap.getStringExtra("openScreen"));
    }

    @Test
    public void landingScreenRoutesTheTappedTargetToItsScreen() throws Exception {
        // Granted, so the landing screen asks for no permission in between
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Storm ids match in any case; the feed (landing.json) names the storm, pages and notification
        ActivityController<HurricanesLandingActivity> landing = Robolectric.buildActivity(
                HurricanesLandingActivity.class, tap("AL052026")).setup();
        // The tap carries "AL052026", but the storm page gets it in lower case.
        Intent stormPage = assertRoutedTo(landing, HurricanesPageActivity.class, "PageName", "Storms");
        assertEquals("al052026", stormPage.getStringExtra("StormId"));

        // A running landing screen gets the later taps as new intents
        landing.newIntent(tap("tropics"));
        assertRoutedTo(landing, HurricanesPageActivity.class, "PageName", "Tropics");
        landing.newIntent(tap("watcheswarnings"));
        assertRoutedTo(landing, HurricanesPageActivity.class, "PageName", "WatchesWarnings");
        // A notification id from the feed opens NotificationActivity, with the id itself as the
        // page name.
        landing.newIntent(tap("met-update-1"));
        assertRoutedTo(landing, NotificationActivity.class, "PageName", "met-update-1");
        // This target routes to none of the screens above, so it lands on SoftLandingActivity.
        landing.newIntent(tap("al012020"));
        Intent softLanding = assertRoutedTo(landing, SoftLandingActivity.class, null, null);
        assertEquals(1, softLanding.getIntExtra("SoftLandingMode", 0));
    }

    @Test
    public void aBadgeThatIsNoNumberLeavesTheNotificationWithoutANumber() {
        Bundle message = payload("Ida is now a category 4 hurricane", "AL092021");
        message.putString("badge", "new");
        // A non-numeric badge leaves Notification.number at its default of 0 instead of failing
        // delivery.
        assertEquals(0, deliver(message).number);
    }

    @Test
    public void eachNotificationOfOneExtenderHasItsOwnBackStack() {
        // One extender instance builds both notifications, so any state it keeps between builds
        // would show up as a stale link in the second stack.
        CarnivalNotificationExtender extender = new CarnivalNotificationExtender(RuntimeEnvironment.getApplication());
        for (String link : new String[] {"https://127.0.0.1/ida", "https://127.0.0.1/jose"}) {
            Bundle payload = payload("Update", "AL092021");
            // The link travels under "_u" and becomes the data of the last intent in the tap's
            // stack.
            payload.putString("_u", link);
            Notification notification = new NotificationCompat.Builder(RuntimeEnvironment.getApplication())
                    .addExtras(payload).extend(extender).build();
            // The launcher's splash, then the link
            Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
            assertEquals(2, stack.length);
            assertEquals(link, stack[1].getDataString());
        }
    }

    @Test
    public void aMessageWithAnIdShowsItsInAppBannerOnTheResumedScreen() throws Exception {
        ActivityController<HurricanesLandingActivity> landing = LandingStart.controller(new Intent());
        waitFor(() -> PushEndpoint.deviceId() != null);
        // The server holds the message under the device id; the push below names it only by id.
        String messageId = sPushServer.addMessage(PushEndpoint.deviceId(), "Ida", "Landfall tonight");
        // Paused and resumed without being stopped, as under a permission prompt
        landing.pause().resume();
        Bundle message = payload("Landfall tonight", "AL092021");
        // "_st" carries a JSON object whose "mid" is the server's message id. The alert says
        // "Landfall tonight", so finding "Ida" below shows a banner built from the server's
        // message title.
        message.putString("_st", "{\"mid\": \"" + messageId + "\"}");
        deliver(message);
        ArrayList<View> banner = new ArrayList<>();
        // findViewsWithText appends matches to the list, so the loop ends once any view showing
        // "Ida" has appeared.
        waitFor(() -> {
            landing.get().getWindow().getDecorView().findViewsWithText(banner, "Ida", View.FIND_VIEWS_WITH_TEXT);
            return !banner.isEmpty();
        });
    }

    private static Bundle payload(String alert, String target) {
        Bundle message = new Bundle();
        message.putString("alert", alert);
        // Every payload names a target, so each notification routes somewhere when tapped.
        message.putString(CarnivalMessageReceiver.PAYLOAD_KEY_TARGET, target);
        // A channel the app has not made: the default one is used. (Robolectric's notification
        // manager cannot look up a null channel id, which the framework answers like this one.)
        message.putString(Global.BUNDLE_KEY_CHANNEL_ID, "none");
        return message;
    }

    private static Notification deliver(String alert, String target) {
        return deliver(payload(alert, target));
    }

    private static Notification deliver(Bundle message) {
        // setupService creates a new service instance for each delivery.
        Robolectric.setupService(GcmIntentService.class).onMessageReceived("push", message);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // tap() calls this several times in one test, so each delivery has to leave exactly one
        // notification, not one per message.
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    private static Intent tap(String target) {
        return shadowOf(deliver("Update", target).contentIntent).getSavedIntent();
    }

    private static Intent assertRoutedTo(ActivityController<HurricanesLandingActivity> landing,
            Class<?> screen, String key, String value) throws Exception {
        // Routing may depend on work the landing screen finishes later, so the main looper is run
        // until a start is queued. getNextStartedActivity then removes that start, so the next
        // call sees only later ones.
        waitFor(() -> shadowOf(landing.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(landing.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null key skips the extra check, for screens that are told apart by class alone.
        if (key != null) {
            assertEquals(value, intent.getStringExtra(key));
        }
        return intent;
    }
}
