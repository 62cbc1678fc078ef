/*
 * Drives the alert settings screen end to end in one Robolectric test. The splash's first start
 * runs until a channel set is stored in the preferences file. A touch on the landing screen's tile
 * then opens the settings screen. Each radio-button or toggle choice is checked against two
 * things: the stored set, and the push server's channel list for this device. The test then stops
 * the push server and clicks again, expecting the controls to revert; the stopped port is kept in
 * a field so the @After method can start a new server on it.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.open;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.sPushServer;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.belmenia.sdk.PushEndpoint;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.TestHurricanesApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import pushserver.PushServer;

/**
 * The alerts & settings screen, opened from the landing screen's tile after the first run's
 * subscription, shows it; each choice leaves its channel list on the push server; a failed change
 * puts the controls back to the last confirmed state.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertSettingsActivityTest {
    /**
     * Port of the push server this test stopped; 0 means none was stopped, so restartPushServer
     * does nothing.
     */
    private int mStoppedPort;

    @After
    public void restartPushServer() throws Exception {
        if (mStoppedPort != 0) {
            // Replaces the shared static server so that later readers of sPushServer find one
            // running on the same port.
            TestHurricanesApplication.sPushServer = new PushServer().start(mStoppedPort);
        }
    }

    @Test
    public void showsTheSubscriptionSendsEachChoiceAndPutsTheControlsBackOnFailure() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SharedPreferences stored = splash.getSharedPreferences("SHARED_CARNIVAL_CHANNELS", 0);
        // Waits until the first run has stored a channel set, so the settings screen starts from a
        // confirmed subscription.
        waitFor(() -> stored.contains("CARNIVAL_CHANNELS"));
        HurricanesLandingActivity landing = open(shadowOf(splash).getNextStartedActivity());
        // The tile is opened by a single ACTION_UP event at (0,0), not by performClick; both
        // timestamps are the current uptime.
        landing.findViewById(R.id.alerts_and_settings).dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        Intent next = shadowOf(landing).getNextStartedActivity();
        AlertSettingsActivity settings = open(next);

        RadioButton all = settings.findViewById(R.id.radio_all_active_storms);
        RadioButton local = settings.findViewById(R.id.radio_local_storms_only);
        RadioButton off = settings.findViewById(R.id.radio_turn_off_updates);
        ToggleButton mets = settings.findViewById(R.id.toggle_on_off_button);
        assertTrue(all.isChecked());
        assertTrue(mets.isChecked());

        // Each choice names the exact list expected afterwards, in server order: local storms
        // gives MetsUpdates then LocalStorms, turning updates off keeps MetsUpdates, switching the
        // toggle off leaves none, and all storms gives AllStorms alone.
        choose(local, "MetsUpdates", "LocalStorms");
        choose(off, "MetsUpdates");
        choose(mets);
        choose(all, "AllStorms");

        // The port is read before stopping, because the @After method needs it to restart the
        // server.
        mStoppedPort = sPushServer.getPort();
        sPushServer.stop();
        // With the server down the change is not confirmed, so the controls must go back to the
        // last confirmed state: all storms checked, the updates toggle off.
        local.performClick();
        waitFor(all::isChecked);
        assertFalse(local.isChecked());
        assertFalse(mets.isChecked());
    }

    /** Clicks button; once the app has stored the confirmed channels, the server holds them in order. */
    private static void choose(CompoundButton button, String... channels) throws Exception {
        button.performClick();
        SharedPreferences stored = button.getContext().getSharedPreferences("SHARED_CARNIVAL_CHANNELS", 0);
        // The stored set is compared without order, so this only waits for the right members; the
        // order is checked against the server on the next line. With no channels it waits for an
        // empty stored set, and a missing key never matches.
        waitFor(() -> new HashSet<>(Arrays.asList(channels)).equals(stored.getStringSet("CARNIVAL_CHANNELS", null)));
        assertEquals(Arrays.asList(channels), channels());
    }

    /** The "channels" attribute the push server holds for this device. */
    private static List<?> channels() {
        String id = PushEndpoint.deviceId();
        // Without a device id the server is not asked, and a device with no channels attribute
        // also gives an empty list.
        Map<?, ?> channels = id == null ? null
                : (Map<?, ?>) ((Map<?, ?>) sPushServer.getDevice(id).get("attributes")).get("channels");
        return channels == null ? Collections.emptyList() : (List<?>) channels.get("value");
    }
}
