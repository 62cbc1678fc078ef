/*
 * Checks the splash screen's first-run work. After the splash starts, the test waits until
 * FirstRunCarnival turns false. It then reads the record the test push server holds for this
 * device's id and expects its channels to list MetsUpdates then AllStorms. It also expects the
 * same two names stored as a set in a separate preferences file, and the rate-prompt values in the
 * app preferences. A second start, with the timestamp forced to 1, must leave it at 1, which shows
 * that the first-run branch runs only once.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.sPushServer;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belmenia.sdk.PushEndpoint;
import com.belnotra.androidhurricanesapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * The first run's splash subscribes the device to MetsUpdates and AllStorms on the push server,
 * stores the channels and the rate-prompt thresholds; a later start subscribes no more.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunSubscribesOnceAndRecordsTheRatePromptThresholds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_prefs_name), 0);

        Robolectric.setupActivity(SplashActivity.class);
        // FirstRunCarnival reads as true while absent, so the wait ends only once the splash has
        // written false; every read below relies on that point.
        waitFor(() -> !prefs.getBoolean("FirstRunCarnival", true));

        // The device record is nested maps: attributes, then channels, whose value holds the list
        // in subscription order.
        Map<?, ?> channels = (Map<?, ?>) ((Map<?, ?>) sPushServer.getDevice(PushEndpoint.deviceId())
                .get("attributes")).get("channels");
        assertEquals(Arrays.asList("MetsUpdates", "AllStorms"), channels.get("value"));
        // Stored as a string set, so here only membership counts, not order.
        assertEquals(new HashSet<>(Arrays.asList("MetsUpdates", "AllStorms")), app.getSharedPreferences(
                "SHARED_CARNIVAL_CHANNELS", 0).getStringSet("CARNIVAL_CHANNELS", null));
        assertEquals(5, prefs.getLong("LaunchesUntilPrompt", 0));
        assertEquals(7, prefs.getLong("PrefDaysUntilPrompt", 0));
        assertTrue(prefs.getBoolean("IsFirstRequest", false));
        assertFalse(prefs.getBoolean("FirstRun", true));
        // Any positive value shows that the time was written; the exact time is not checked.
        assertTrue(prefs.getLong("FirstRunTimeStamp", 0) > 0);

        // The next start neither subscribes nor restarts the rate prompt's day count
        prefs.edit().putLong("FirstRunTimeStamp", 1).commit();
        Robolectric.setupActivity(SplashActivity.class);
        // Runs the second start's queued main-thread work before the timestamp is read, so any
        // rewrite would already have happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getLong("FirstRunTimeStamp", 0));
    }
}
