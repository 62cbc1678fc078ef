/*
 * Checks the forced-update path. A static configuration edit, installed before the class and
 * undone after it, raises the minimum version. Once the splash hands over, the landing screen
 * starts ForceUpdateActivity and finishes itself. The update button then sends a view intent to
 * the store page for the app's own package.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.TestHurricanesApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.UnaryOperator;

/**
 * A configuration whose minimum version is above the app's (49) sends the program's start to
 * ForceUpdateActivity, whose button opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateActivityTest {

    @BeforeClass
    public static void raiseMinimumVersion() {
        // The edit is an exact text match on the minimum-version entry, spacing and trailing comma
        // included; any other form leaves the document unchanged.
        TestHurricanesApplication.sConfigurationEdit =
                document -> document.replace("\"minimumVersion\": 1,", "\"minimumVersion\": 50,");
    }

    @AfterClass
    public static void reset() {
        // Restores the pass-through edit so other test classes read the configuration unchanged.
        TestHurricanesApplication.sConfigurationEdit = UnaryOperator.identity();
    }

    @Test
    public void startOpensForceUpdateWhoseButtonOpensTheStorePage() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // One second on the main looper is the splash's delay before it starts the landing screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HurricanesLandingActivity landing = open(shadowOf(splash).getNextStartedActivity());

        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(ForceUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(landing.isFinishing());

        ForceUpdateActivity forceUpdate = open(next);
        forceUpdate.findViewById(R.id.force_update_button).performClick();
        Intent store = shadowOf(forceUpdate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + forceUpdate.getPackageName(), store.getDataString());
    }
}
