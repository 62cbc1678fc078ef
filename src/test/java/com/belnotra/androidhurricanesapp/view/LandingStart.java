package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belnotra.androidhurricanesapp.presenter.Presenter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        return controller(launchIntent).get();
    }

    /** The same start, answering the landing screen's controller (to pause it, for example). */
    public static ActivityController<HurricanesLandingActivity> controller(Intent launchIntent) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityController<HurricanesLandingActivity> landing = Robolectric.buildActivity(
                HurricanesLandingActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        waitFor(() -> Presenter.getInstance(landing.get()).getLandingResponse() != null);
        return landing;
    }
}
