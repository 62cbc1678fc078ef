package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.sPushServer;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belmenia.sdk.PushEndpoint;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The program's start with a push key in the configuration: the push engine registers the
 * device on the push server, the splash opens the landing screen after 1 s, and the first
 * foreground (only that one) starts comScore.
 */
@RunWith(RobolectricTestRunner.class)
public class HurricanesApplicationTest {

    @Test
    public void startRegistersTheDeviceOpensTheLandingScreenAndStartsComScoreOnce() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HurricanesLandingActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HurricanesLandingActivity> landing =
                Robolectric.buildActivity(HurricanesLandingActivity.class, next).setup();
        splash.pause().stop();

        waitFor(() -> PushEndpoint.deviceId() != null);
        assertEquals(HurricanesConfiguration.getInstance().getCarnivalSDKKey(),
                sPushServer.getDevice(PushEndpoint.deviceId()).get("app_key"));

        // To the background and back: a second foreground
        landing.pause().stop();
        landing.restart();
        assertEquals(2, ShadowLog.getLogsForTag("Reveal").stream()
                .filter(log -> log.msg.contains("now running in the foreground")).count());
        assertEquals(1, ShadowLog.getLogsForTag("comScore").stream()
                .filter(log -> log.msg.startsWith("start")).count());
    }
}
