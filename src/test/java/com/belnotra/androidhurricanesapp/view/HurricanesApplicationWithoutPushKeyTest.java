/*
 * Checks that the program runs with an empty push key. A class-wide configuration edit blanks the
 * key, yet the splash still hands over to the landing screen and the landing feed still loads
 * through the presenter. The SDK call Carnival.getDeviceId throws IllegalStateException, which the
 * test takes as the engine never having been started.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.open;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belmenia.sdk.Carnival;
import com.belnotra.androidhurricanesapp.TestHurricanesApplication;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.UnaryOperator;

/**
 * The program's start without a push key in the configuration: the push engine is not started and
 * the program still runs (splash, then the landing screen with its feed).
 */
@RunWith(RobolectricTestRunner.class)
public class HurricanesApplicationWithoutPushKeyTest {

    @BeforeClass
    public static void removePushKey() {
        TestHurricanesApplication.sConfigurationEdit =
                document -> document.replaceAll("\"carnivalSdkKey\": \"[^\"]*\"", "\"carnivalSdkKey\": \"\"");
    }

    @AfterClass
    public static void reset() {
        // Restores the pass-through edit so later classes get the full configuration.
        TestHurricanesApplication.sConfigurationEdit = UnaryOperator.identity();
    }

    @Test
    public void startWithoutPushKeyStartsNoEngineAndShowsTheLandingScreen() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HurricanesLandingActivity landing = open(shadowOf(splash).getNextStartedActivity());
        // The feed arriving shows the landing screen works without the engine.
        waitFor(() -> Presenter.getInstance(landing).getLandingResponse() != null);

        assertThrows(IllegalStateException.class, () -> Carnival.getDeviceId(null));
    }
}
