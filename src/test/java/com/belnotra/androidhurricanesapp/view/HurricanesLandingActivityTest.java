/*
 * Runs the landing screen along the same path the program uses: the splash is set up, the main
 * looper advanced one second, and the intent the splash starts is built into a landing activity.
 * Static helpers read the screen back as plain values: tile names joined by "|", the latest
 * alert's text, and the number of progress dialogs shown. Others build small feed documents that
 * serve() installs before a start or refresh. The navigation and page tests reuse these helpers.
 * Location permission is granted before each test.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.serve;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.TestHurricanesApplication;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The landing screen, started as the program starts (splash, then its own intent), showing the
 * feed served by the feed-server stand-in; its refresh, offline, failure and return rules.
 */
@RunWith(RobolectricTestRunner.class)
public class HurricanesLandingActivityTest {
    /**
     * Four parallel id arrays indexed by tile position 0 to 4: TILES[i], NAMES[i], ICONS[i] and
     * DIGITS[i] all belong to the same tile.
     */
    static final int[] TILES = {R.id.storm_view_1, R.id.storm_view_2, R.id.storm_view_3, R.id.storm_view_4, R.id.storm_view_5};
    static final int[] NAMES = {R.id.storm_text_1, R.id.storm_text_2, R.id.storm_text_3, R.id.storm_text_4, R.id.storm_text_5};
    static final int[] ICONS = {R.id.storm_image_1, R.id.storm_image_2, R.id.storm_image_3, R.id.storm_image_4, R.id.storm_image_5};
    static final int[] DIGITS = {R.id.storm_image_1_txt, R.id.storm_image_2_txt, R.id.storm_image_3_txt, R.id.storm_image_4_txt, R.id.storm_image_5_txt};

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The landing screen asks for the location otherwise; granted, no permission screen comes between.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The splash, one second, then the intent the splash itself sends: the landing screen's controller. */
    static ActivityController<HurricanesLandingActivity> startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Checks the splash targets the landing screen before its intent is used; setup() then
        // runs the activity through create, start and resume.
        assertEquals(HurricanesLandingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HurricanesLandingActivity.class, next).setup();
    }

    /** Starts from the splash and waits until the first feed request has been answered. */
    static HurricanesLandingActivity startAndLoad() throws Exception {
        HurricanesLandingActivity landing = startFromSplash().get();
        // Only the latest dialog is examined, so the wait also ends when an alert has replaced the
        // progress dialog, as in the failing-feed case.
        waitFor(() -> !requestRunning());
        return landing;
    }

    /** The presenter shows its progress dialog while a feed request runs. */
    static boolean requestRunning() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    static int progressDialogsShown() {
        // Counts every progress dialog shown so far, dismissed or not, so the difference between
        // two counts is the number of requests started in between.
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                n++;
            }
        }
        return n;
    }

    /** The message of the alert the presenter shows last (null when none is showing). */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog, or a latest dialog of another kind such as a progress dialog, gives
        // null.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The names of the visible storm tiles, in tile order. */
    static String tiles(HurricanesLandingActivity landing) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < TILES.length; i++) {
            if (landing.findViewById(TILES[i]).getVisibility() == View.VISIBLE) {
                // Hidden tiles are skipped, so a three-storm feed gives "A|B|C" and a screen with
                // no visible tiles gives an empty string.
                names.append(names.length() > 0 ? "|" : "").append(text(landing, NAMES[i]));
            }
        }
        return names.toString();
    }

    static String text(HurricanesLandingActivity landing, int id) {
        return ((TextView) landing.findViewById(id)).getText().toString();
    }

    static String storm(String id, String name, String type) {
        // Values are pasted in without escaping, so names and types must not contain quotes;
        // stormTabs is always empty here.
        return "{\"id\": \"" + id + "\", \"stormName\": \"" + name + "\", \"stormType\": \"" + type + "\", \"stormTabs\": []}";
    }

    /** A landing feed with just these storms. */
    static String feed(String... storms) {
        // For example feed(storm("s1", "One", "Tropical Storm")) gives {"stormResponse": [{"id":
        // "s1", ...}]}; with no arguments the list is empty.
        return "{\"stormResponse\": [" + String.join(",", storms) + "]}";
    }

    @Test
    public void landingShowsTheFeed() throws Exception {
        HurricanesLandingActivity landing = startAndLoad();

        // These names, the alert text and the stream bar come from the feed served when a test
        // installs none of its own.
        assertEquals("Hurricane Ana|Tropical Storm Bill|Tropical Depression Seven", tiles(landing));
        // Only hurricane tiles carry a number, so Ana's category shows as "3" while the storm and
        // depression tiles stay empty.
        assertEquals("3", text(landing, DIGITS[0]));
        assertEquals("", text(landing, DIGITS[1]));
        assertEquals("", text(landing, DIGITS[2]));
        // Placeholder icons: hurricane 48 px, tropical storm 44, tropical depression 40.
        int[] sizes = {48, 44, 40};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(sizes[i], ((ImageView) landing.findViewById(ICONS[i])).getDrawable().getIntrinsicWidth());
        }
        assertEquals(View.GONE, landing.findViewById(TILES[3]).getVisibility());
        assertEquals(View.GONE, landing.findViewById(TILES[4]).getVisibility());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.landing_alert_layout).getVisibility());
        assertEquals("Hurricane Ana is forecast to strengthen before landfall.", text(landing, R.id.alert_bar_text));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.landing_stream_bar_layout).getVisibility());
        LinearLayout ad = landing.findViewById(R.id.adLayout);
        // The screen adds the ad view as the ad layout's first child.
        assertTrue(ad.getChildAt(0) instanceof PublisherAdView);
        assertNull(alert());
    }

    @Test
    public void sixStormFeedFillsTheFiveTiles() throws Exception {
        serve("landing.json", feed(storm("s1", "One", "Tropical Storm"), storm("s2", "Two", "Tropical Storm"),
                storm("s3", "Three", "Tropical Storm"), storm("s4", "Four", "Tropical Storm"),
                storm("s5", "Five", "Category 5 Hurricane"), storm("s6", "Six", "Tropical Storm")));

        HurricanesLandingActivity landing = startAndLoad();

        // The sixth storm has no tile and is dropped; the fifth, a Category 5 hurricane, shows
        // "5".
        assertEquals("One|Two|Three|Four|Five", tiles(landing));
        assertEquals("5", text(landing, DIGITS[4]));
    }

    @Test
    public void menuAndPullRefreshFetchTheFeedAgain() throws Exception {
        HurricanesLandingActivity landing = startAndLoad();

        serve("landing.json", feed(storm("al082026", "Hurricane Dan", "Category 1 Hurricane")));
        shadowOf(landing).clickMenuItem(R.id.refresh);
        waitFor(() -> tiles(landing).equals("Hurricane Dan"));
        assertEquals("1", text(landing, DIGITS[0]));
        // No notification and no live stream in this feed: both bars go.
        assertEquals(View.GONE, landing.findViewById(R.id.landing_alert_layout).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.landing_stream_bar_layout).getVisibility());

        serve("landing.json", feed(storm("al092026", "Tropical Storm Eve", "Tropical Storm")));
        SwipeRefreshLayout swipe = landing.findViewById(R.id.swipeContainer);
        // Set by hand so the assertion after the reload shows that the screen turns the indicator
        // off itself.
        swipe.setRefreshing(true);
        // A pull is a drag gesture the test cannot make; it ends in the layout's refresh listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // getDeclaredField throws NoSuchFieldException if the library's private field has another
        // name.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> tiles(landing).equals("Tropical Storm Eve"));
        assertFalse(swipe.isRefreshing());
        assertNull(alert());
    }

    @Test
    public void offlineShowsTheNetworkAlertAndSendsNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the device is made to look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        HurricanesLandingActivity landing = startFromSplash().get();
        // Runs the queued main-thread work so the network check and its alert happen before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(mApp.getString(R.string.alert_message_network_not_available), alert());
        assertEquals(0, progressDialogsShown());
        // A short sleep and a second idle give any stray request time to deliver; none may arrive.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Presenter.getInstance(landing).getLandingResponse());
        assertEquals("", tiles(landing));
    }

    @Test
    public void failingFeedShowsTheNotAvailableAlertAndKeepsWhatIsShown() throws Exception {
        // Deleting the served file makes the first request fail; its text is kept so it can be
        // served again later.
        File feed = new File(TestHurricanesApplication.sDataDir, "landing.json");
        String good = new String(java.nio.file.Files.readAllBytes(feed.toPath()), "UTF-8");
        assertTrue(feed.delete());

        HurricanesLandingActivity landing = startAndLoad();
        assertEquals(mApp.getString(R.string.alert_message_api_response_not_available), alert());
        assertEquals("", tiles(landing));
        // Dismissed so alert() afterwards reports only a new alert.
        ShadowDialog.getLatestDialog().dismiss();

        serve("landing.json", good);
        shadowOf(landing).clickMenuItem(R.id.refresh);
        waitFor(() -> !requestRunning());
        assertEquals(3, tiles(landing).split("\\|").length);
        assertNull(alert());

        // A truncated document cannot be parsed, so this refresh fails while the tiles from the
        // last good feed stay.
        serve("landing.json", "{\"stormResponse\": [");
        shadowOf(landing).clickMenuItem(R.id.refresh);
        waitFor(() -> !requestRunning());
        assertEquals(mApp.getString(R.string.alert_message_api_response_not_available), alert());
        assertEquals("Hurricane Ana|Tropical Storm Bill|Tropical Depression Seven", tiles(landing));
    }

    @Test
    public void returnAfterTheIntervalFetchesAgain() throws Exception {
        ActivityController<HurricanesLandingActivity> controller = startFromSplash();
        HurricanesLandingActivity landing = controller.get();
        waitFor(() -> !requestRunning());
        serve("landing.json", feed(storm("al082026", "Hurricane Dan", "Category 1 Hurricane")));
        // Baseline for counting; each progress dialog after this marks one new feed request.
        int shown = progressDialogsShown();

        // Back within the two seconds after leaving: the kept feed is shown again, nothing is sent.
        controller.userLeaving().pause().stop().restart().start().resume();
        assertEquals(shown, progressDialogsShown());
        assertEquals(3, tiles(landing).split("\\|").length);

        controller.userLeaving().pause().stop();
        // Over two seconds away, so the next resume counts as a return after the interval.
        Thread.sleep(2100);
        controller.restart().start().resume();
        assertEquals(shown + 1, progressDialogsShown());
        waitFor(() -> tiles(landing).equals("Hurricane Dan"));
    }
}
