/*
 * Exercises the pages opened from the landing screen: the storm, tropics and watches pages with
 * their tab rows, the watches map tab, and the rate-app prompt shown as a page opens.
 * LandingStart.landing() supplies the landing screen. openPage clicks or touches a tile, builds
 * the started page and drains the main looper. selectTab and row then read the shown tab's list
 * row, its image and its web view's HTML. The rate tests write the launch count and first-run time
 * into the HurricanesPrefs preferences before each page open.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.open;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.serve;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.TestHurricanesApplication;
import com.belnotra.androidhurricanesapp.common.WSIMapFragment;
import com.belnotra.androidhurricanesapp.common.WeatherMappingConstant;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapGeoOverlay;
import com.belronor.android.framework.map.WSIMapRasterLayerDataDisplayMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * The storm page, the tropics and watches pages, their map tab and the rate-app dialog: the pages opened
 * from the landing screen reached through the splash, as the program joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HurricanesPageActivityTest.FrameworkTabActivity.class,
        HurricanesPageActivityTest.FrameworkTabHost.class, HurricanesPageActivityTest.FrameworkTabSpec.class})
public class HurricanesPageActivityTest {
    /**
     * Robolectric's TabActivity shadow hands out a TabHost that is not the layout's and was never set up
     * (clearAllTabs throws), and its TabHost shadow keeps the tabs apart from the host and never selects
     * the first one; these empty shadows let the framework's own TabActivity and TabHost code run.
     */
    @Implements(TabActivity.class)
    public static class FrameworkTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    /** The page a landing storm tile (click) or category tile (touch) opens. */
    static HurricanesPageActivity openPage(HurricanesLandingActivity landing, int tile) throws Exception {
        View view = landing.findViewById(tile);
        // Storm tiles have click listeners; category tiles react only to touches, so the down-up
        // pair is sent when no listener is set.
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // After the page is built from the landing screen's last intent, the main looper is
        // drained so work posted during its start has run.
        HurricanesPageActivity page = open(shadowOf(landing).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static void selectTab(HurricanesPageActivity page, int index) {
        // Clicking the tab's view goes through the framework TabHost code that the empty shadows
        // leave in place.
        page.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown tab's row: image node, magnifier button, text node. */
    static ViewGroup row(HurricanesPageActivity page) {
        // Only the list's first child is read; callers fetch it again after a tab change rather
        // than keep an earlier row.
        return (ViewGroup) ((ListView) page.findViewById(R.id.page_tab_listView)).getChildAt(0);
    }

    /** The row's image once the feed server's image is in (Volley hands responses over after a delay). */
    static ImageView loadedImage(ViewGroup row) throws Exception {
        View magnifier = row.findViewById(R.id.hurricane_tab_magnifier_button);
        // The image is found as the first child of the magnifier button's parent.
        ImageView image = (ImageView) ((ViewGroup) magnifier.getParent()).getChildAt(0);
        // Each poll advances the main looper 100 ms so the delayed delivery can run, ending once a
        // bitmap is set.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        // The magnifier must be visible once the image is in.
        assertEquals(View.VISIBLE, magnifier.getVisibility());
        return image;
    }

    static String text(View webView) {
        // Reads the HTML last passed to loadDataWithBaseURL, as the WebView shadow records it.
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    private static void assertHeaderAndTabs(HurricanesPageActivity page, String header, String subheader,
                                            String... tabs) {
        assertEquals(header, ((TextView) page.findViewById(R.id.hurricane_headerview_header_text)).getText().toString());
        assertEquals(subheader, ((TextView) page.findViewById(R.id.hurricane_headeview_subheader_text)).getText().toString());
        TabWidget widget = page.getTabHost().getTabWidget();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < widget.getTabCount(); i++) {
            names.add(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.tab_view_text)).getText().toString());
        }
        // Names are compared in widget order, so both order and count must match.
        assertEquals(List.of(tabs), names);
    }

    @Test
    public void stormPageShowsTabsImageAndLocalTimeAndRefreshes() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The advisory time depends on the default zone, so it is fixed here and restored in
        // finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        try {
            HurricanesLandingActivity landing = LandingStart.landing();
            HurricanesPageActivity page = openPage(landing, R.id.storm_view_1);

            assertHeaderAndTabs(page, "Hurricane Ana", "Category 3 Hurricane", "Forecast", "Discussion");
            // Opening the page logs an analytics event for the first tab under the GAv4 tag.
            assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.contains("ea=Tab: Forecast")));
            ViewGroup row = row(page);
            loadedImage(row);
            row.findViewById(R.id.hurricane_tab_magnifier_button).performClick();
            Intent zoom = shadowOf((Activity) page).getNextStartedActivity();
            assertEquals(MagnifierActivity.class.getName(), zoom.getComponent().getClassName());
            // The zoom screen's extra ends with the image's path from the feed.
            assertTrue(zoom.getStringExtra("BitmapKey").endsWith("/img/ana-cone.png"));
            String text = text(row.findViewById(R.id.hurricane_tab_web_view));
            // DT:1797508800 is 12:00 UTC, 6:00 AM in Chicago
            assertTrue(text, text.startsWith("<link rel=\"stylesheet\" type=\"text/css\" href=\"HTMLstyling.css\" />"));
            assertTrue(text, text.contains("Advisory issued 6:00 AM CST. Ana is moving"));
            // The marker is replaced by the formatted time, so none is left in the HTML.
            assertFalse(text, text.contains("DT:"));
            // The base URL is the assets folder, where the HTMLstyling.css link resolves.
            assertEquals("file:///android_asset/", shadowOf((WebView) row.findViewById(R.id.hurricane_tab_web_view))
                    .getLastLoadDataWithBaseURL().baseUrl);

            selectTab(page, 1);
            assertTrue(text(row(page).findViewById(R.id.hurricane_tab_web_view)).contains("Ana should keep its strength"));

            // refresh fetches the feed again and keeps the selected tab
            File feed = new File(TestHurricanesApplication.sDataDir, "landing.json");
            // The default feed with two edits, new discussion text and category 4, so the
            // refreshed page can be told apart.
            serve("landing.json", new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8)
                    .replace("Ana should keep", "Ana now keeps").replace("Category 3", "Category 4"));
            shadowOf((Activity) page).clickMenuItem(R.id.refresh);
            // The wait is on the subheader, which changes once the refreshed feed is shown; the
            // rest is read after a further idle.
            waitFor(() -> "Category 4 Hurricane".equals(((TextView) page.findViewById(
                    R.id.hurricane_headeview_subheader_text)).getText().toString()));
            shadowOf(Looper.getMainLooper()).idle();
            assertHeaderAndTabs(page, "Hurricane Ana", "Category 4 Hurricane", "Forecast", "Discussion");
            // The second tab, index 1, stays selected after the refresh.
            assertEquals(1, page.getTabHost().getCurrentTab());
            assertTrue(text(row(page).findViewById(R.id.hurricane_tab_web_view)).contains("Ana now keeps"));

            shadowOf((Activity) page).clickMenuItem(R.id.home);
            // The home menu item finishes the page.
            assertTrue(page.isFinishing());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-xhdpi")
    public void tabletTabsKeepTheTextSizeThatFits() throws Exception {
        HurricanesPageActivity page = openPage(LandingStart.landing(), R.id.tropics_watch);
        TextView tab = (TextView) page.getTabHost().getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_view_text);
        // the tab names fit a third of the screen at the layout's size (pixels)
        assertEquals(page.getResources().getDimension(R.dimen.text_tile), tab.getTextSize(), 0.01f);
    }

    @Test
    public void tropicsAndWatchesPagesShowTheirTabs() throws Exception {
        HurricanesLandingActivity landing = LandingStart.landing();

        HurricanesPageActivity tropics = openPage(landing, R.id.tropics_watch);
        assertHeaderAndTabs(tropics, "Tropics Watch", "Atlantic Basin", "Outlook", "Discussion");
        ViewGroup row = row(tropics);
        loadedImage(row);
        assertTrue(text(row.findViewById(R.id.hurricane_tab_web_view)).endsWith(
                "HTMLstyling.css\" /><p>Three systems are active in the Atlantic basin.</p>"));
        selectTab(tropics, 1);
        assertTrue(text(row(tropics).findViewById(R.id.hurricane_tab_web_view)).contains("A tropical wave near"));
        // The back button finishes this page; the same landing screen then opens the watches page.
        tropics.findViewById(R.id.hurricane_watch_back_button).performClick();
        assertTrue(tropics.isFinishing());

        HurricanesPageActivity watches = openPage(landing, R.id.warnings);
        assertHeaderAndTabs(watches, "Watches & Warnings", "Coastal alerts in effect", "Coast", "Map");
        row = row(watches);
        loadedImage(row);
        assertTrue(text(row.findViewById(R.id.hurricane_tab_web_view)).contains(
                "<p>A hurricane warning is in effect from Key West to Naples.</p>"));
    }

    @Test
    public void mapTabShowsTheNodesMapAndCaption() throws Exception {
        HurricanesPageActivity watches = openPage(LandingStart.landing(), R.id.warnings);

        // The map is the watches page's second tab.
        selectTab(watches, 1);

        WSIMapFragment fragment = (WSIMapFragment) watches.getFragmentManager().findFragmentById(R.id.map_container);
        WSIMap map = fragment.getWsiMapView().getWSIMap();
        // Names are looked up through WeatherMappingConstant keys rather than written out; the
        // radar layer must be active at transparency 40 and looping.
        assertEquals(WeatherMappingConstant.getWeatherConfigValue("wsi_LayerRadar"), map.getActiveRasterLayer().getName());
        assertEquals(40, map.getActiveRasterLayer().getTransparency());
        assertEquals(WSIMapRasterLayerDataDisplayMode.LOOPING, map.getActiveRasterLayer().getDataDisplayMode());
        // Collects only the overlays turned on; exactly watches and warnings plus storm tracks
        // must be on.
        Set<String> on = new HashSet<>();
        for (WSIMapGeoOverlay overlay : map.getAvailableGeoOverlays()) {
            if (overlay.isTurnedOn()) {
                on.add(overlay.getName());
            }
        }
        assertEquals(Set.of(WeatherMappingConstant.getWeatherConfigValue("wsi_OverlayWatchesWarnings"),
                WeatherMappingConstant.getWeatherConfigValue("wsi_OverlayStormTracks")), on);
        // Camera target checked to 1e-6 degrees: 26.1, -81.8, zoom 6.
        assertEquals(26.1, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-81.8, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(6f, map.getCameraPosition().zoom, 0.001f);
        assertTrue(text(fragment.getView().findViewById(R.id.webView)).endsWith(
                "/>Hurricane warnings in red, watches in pink."));
    }

    /** The rate dialog if one is showing. */
    private static AlertDialog rateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            // A showing alert that is not the rate prompt fails here instead of counting as no
            // prompt.
            assertTrue(message, message.contains("please take a moment to rate it"));
            return (AlertDialog) dialog;
        }
        return null;
    }

    private static void click(View button) {
        button.performClick();
        // Idling lets work posted by the button's handler finish before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Milliseconds in one day: 86,400,000.
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void rateDialogWaitsForBothThresholds() throws Exception {
        HurricanesLandingActivity landing = LandingStart.landing();
        // the splash's first run asks for 5 launches and 7 days
        SharedPreferences prefs = landing.getSharedPreferences("HurricanesPrefs", 0);

        // The first page open is launch 1 and does not prompt.
        openPage(landing, R.id.storm_view_1);
        assertNull(rateDialog());
        assertEquals(1, prefs.getLong("LaunchCount", 0));

        // Eight days passes the seven-day threshold, while the count, 2 after this open, is still
        // under five.
        prefs.edit().putLong("FirstRunTimeStamp", System.currentTimeMillis() - 8 * DAY).commit();
        openPage(landing, R.id.storm_view_2);
        assertNull("days met, launches not", rateDialog());

        // Four stored launches become five on this open, meeting that threshold, but six days is
        // short of seven.
        prefs.edit().putLong("LaunchCount", 4).putLong("FirstRunTimeStamp", System.currentTimeMillis() - 6 * DAY).commit();
        openPage(landing, R.id.storm_view_1);
        assertNull("launches met, days not", rateDialog());
        assertEquals(5, prefs.getLong("LaunchCount", 0));

        // Both thresholds are now met, so this open prompts.
        prefs.edit().putLong("FirstRunTimeStamp", System.currentTimeMillis() - 8 * DAY).commit();
        openPage(landing, R.id.storm_view_1);
        assertTrue(rateDialog() != null);
    }

    @Test
    public void rateDialogButtonsStoreTheChoice() throws Exception {
        HurricanesLandingActivity landing = LandingStart.landing();
        SharedPreferences prefs = landing.getSharedPreferences("HurricanesPrefs", 0);

        prefs.edit().putLong("LaunchCount", 4).putLong("FirstRunTimeStamp", System.currentTimeMillis() - 8 * DAY).commit();
        openPage(landing, R.id.storm_view_1);
        long before = System.currentTimeMillis();
        // The neutral button raises the thresholds to 15 launches and 31 days, resets the count
        // and restarts the clock from now.
        click(rateDialog().getButton(Dialog.BUTTON_NEUTRAL));
        assertNull(rateDialog());
        assertEquals(15, prefs.getLong("LaunchesUntilPrompt", 0));
        assertEquals(31, prefs.getLong("PrefDaysUntilPrompt", 0));
        assertEquals(0, prefs.getLong("LaunchCount", -1));
        assertTrue(prefs.getLong("FirstRunTimeStamp", 0) >= before);
        assertFalse(prefs.getBoolean("IsFirstRequest", true));

        // 14 stored becomes 15 on this open and 32 days passes 31, so the prompt returns under the
        // raised thresholds.
        prefs.edit().putLong("LaunchCount", 14).putLong("FirstRunTimeStamp", System.currentTimeMillis() - 32 * DAY).commit();
        openPage(landing, R.id.storm_view_2);
        // The negative button stores DontShowAgain, which keeps the prompt away even though both
        // thresholds are still met.
        click(rateDialog().getButton(Dialog.BUTTON_NEGATIVE));
        assertTrue(prefs.getBoolean("DontShowAgain", false));
        openPage(landing, R.id.storm_view_2);
        assertNull(rateDialog());

        // With the flag removed the prompt returns; the positive button records AppGotRated and
        // opens the store page.
        prefs.edit().remove("DontShowAgain").commit();
        HurricanesPageActivity page = openPage(landing, R.id.storm_view_3);
        click(rateDialog().getButton(Dialog.BUTTON_POSITIVE));
        assertTrue(prefs.getBoolean("AppGotRated", false));
        Intent market = shadowOf((Activity) page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.justhurricanes.hou", market.getDataString());
        // Once rated, the prompt no longer appears.
        openPage(landing, R.id.storm_view_3);
        assertNull(rateDialog());
    }
}
