/*
 * Checks where the landing screen leads after the normal splash start. Category tiles get a raw
 * down-then-up touch pair; storm tiles and the alert and stream bars get performClick; menu items
 * go through Robolectric's shadow. After each, assertOpens takes the next started intent, checks
 * its target class and string extras, and builds that activity so its own start runs. The second
 * test serves a one-storm feed and later turns the network off, showing that tiles then raise
 * alerts and start nothing. The tab shadows come from the page test because opened pages use a
 * TabHost.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.open;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.serve;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static com.belnotra.androidhurricanesapp.view.HurricanesLandingActivityTest.alert;
import static com.belnotra.androidhurricanesapp.view.HurricanesLandingActivityTest.feed;
import static com.belnotra.androidhurricanesapp.view.HurricanesLandingActivityTest.requestRunning;
import static com.belnotra.androidhurricanesapp.view.HurricanesLandingActivityTest.startAndLoad;
import static com.belnotra.androidhurricanesapp.view.HurricanesLandingActivityTest.storm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;

import com.belnotra.androidhurricanesapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the landing screen's tiles, bars and menu open (each opened screen is started too), and
 * the alerts its tiles show instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HurricanesPageActivityTest.FrameworkTabActivity.class,
        HurricanesPageActivityTest.FrameworkTabHost.class, HurricanesPageActivityTest.FrameworkTabSpec.class})
public class HurricanesLandingNavigationTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The category tiles react to raw touches: down, then up. */
    private static void touch(Activity activity, int id) {
        View tile = activity.findViewById(id);
        // Both events are at (1,1) with zero timestamps, forming one complete tap.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The screen the landing screen started last: its class and extras; then started as the system would. */
    private static void assertOpens(Activity landing, Class<? extends Activity> screen, String... extras) throws Exception {
        // getNextStartedActivity removes the intent it returns, so successive calls see the
        // screens in the order they were started; a null intent fails with the screen's simple
        // name as message.
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Extras alternate key and value: "PageName", "Tropics" checks getStringExtra("PageName")
        // equals "Tropics".
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
        }
        // Building the opened screen runs its start, so a screen that fails on start fails here.
        assertNotNull(open(intent));
    }

    @Test
    public void tilesBarsAndMenuOpenTheirScreens() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HurricanesLandingActivity landing = startAndLoad();

        touch(landing, R.id.tropics_watch);
        assertOpens(landing, HurricanesPageActivity.class, "PageName", "Tropics");
        touch(landing, R.id.local_radar);
        assertOpens(landing, LocalRadarActivity.class, "Map_type", "local-radar");
        touch(landing, R.id.storm_tracker);
        assertOpens(landing, LocalRadarActivity.class, "Map_type", "storm-tracker");
        touch(landing, R.id.plan_and_prepare);
        assertOpens(landing, PlanAndPrepareActivity.class);
        touch(landing, R.id.alerts_and_settings);
        assertOpens(landing, AlertSettingsActivity.class);
        touch(landing, R.id.warnings);
        assertOpens(landing, HurricanesPageActivity.class, "PageName", "WatchesWarnings");
        touch(landing, R.id.news);
        assertOpens(landing, WeatherNewsActivity.class);

        // Ids of the three storms in the default feed, in tile order.
        String[] stormIds = {"al052026", "al062026", "al072026"};
        for (int i = 0; i < stormIds.length; i++) {
            landing.findViewById(HurricanesLandingActivityTest.TILES[i]).performClick();
            assertOpens(landing, HurricanesPageActivity.class, "PageName", "Storms", "StormId", stormIds[i]);
        }
        landing.findViewById(R.id.landing_alert_layout).performClick();
        assertOpens(landing, NotificationActivity.class);
        landing.findViewById(R.id.landing_stream_bar_layout).performClick();
        assertOpens(landing, VideoPlayerActivity.class);
        shadowOf(landing).clickMenuItem(R.id.settings);
        assertOpens(landing, AlertSettingsActivity.class);
    }

    @Test
    public void tilesShowAlertsWithoutPagesOrNetwork() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        serve("landing.json", feed(storm("al052026", "Hurricane Ana", "Category 3 Hurricane")));
        HurricanesLandingActivity landing = startAndLoad();

        // The served feed holds only a storm list, so these two tiles start nothing and show the
        // not-available alert instead.
        for (int tile : new int[]{R.id.tropics_watch, R.id.warnings}) {
            touch(landing, tile);
            assertNull(shadowOf(landing).getNextStartedActivity());
            assertEquals(mApp.getString(R.string.alert_message_api_response_not_available), alert());
            // Dismissed so the next turn of the loop reads a fresh alert.
            ShadowDialog.getLatestDialog().dismiss();
        }

        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut only after loading, so the alert here comes from the radar tile's own
        // touch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        touch(landing, R.id.local_radar);
        assertNull(shadowOf(landing).getNextStartedActivity());
        assertEquals(mApp.getString(R.string.alert_message_network_not_available), alert());
    }
}
