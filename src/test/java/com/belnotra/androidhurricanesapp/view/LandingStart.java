package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.open;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belnotra.androidhurricanesapp.presenter.Presenter;

import org.robolectric.Robolectric;

import java.time.Duration;

/** The program's own start: the launcher's splash, after one second the landing screen, its feed loaded. */
public final class LandingStart {
    private LandingStart() {
    }

    public static HurricanesLandingActivity landing() throws Exception {
        return landing(new Intent());
    }

    /** Starts the splash with launchIntent's extras (a widget row's) and follows it to the landing screen. */
    public static HurricanesLandingActivity landing(Intent launchIntent) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final HurricanesLandingActivity landing = open(shadowOf(splash).getNextStartedActivity());
        waitFor(() -> Presenter.getInstance(landing).getLandingResponse() != null);
        return landing;
    }
}
