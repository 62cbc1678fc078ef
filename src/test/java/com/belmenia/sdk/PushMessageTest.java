package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnotra.androidhurricanesapp.presenter.receivers.CarnivalMessageReceiver;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pushserver.PushServer;

/**
 * A push message delivered to GcmIntentService, with the app's message listener registered as
 * CarnivalPushManager.startEngine registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static final String KEY = "0123456789abcdef0123456789abcdef01234567";

    private PushServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new PushServer().start(0);
        Global.setBaseURL(mServer.getBaseUrl());
        Carnival.startEngine(RuntimeEnvironment.getApplication(), KEY);
        Carnival.setMessageReceivedListener(CarnivalMessageReceiver.class);
    }

    @After
    public void tearDown() {
        Carnival.stopEngine();
        mServer.stop();
    }

    @Test
    public void messageBecomesANotificationWhoseTapOpensTheLandingScreenWithTheTarget() {
        Bundle message = new Bundle();
        message.putString("alert", "Ida is now a category 4 hurricane");
        message.putString(CarnivalMessageReceiver.PAYLOAD_KEY_TARGET, "AL092021");

        Robolectric.setupService(GcmIntentService.class).onMessageReceived("push", message);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Ida is now a category 4 hurricane",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HurricanesLandingActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("AL092021", tap.getStringExtra("openScreen"));
    }
}
