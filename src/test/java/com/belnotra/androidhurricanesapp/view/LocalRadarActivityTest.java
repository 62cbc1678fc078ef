/*
 * Robolectric tests that open LocalRadarActivity with a "Map_type" extra of "local-radar" or
 * "storm-tracker", pull the WSIMap out of the activity's WSIMapFragment, and check it against the
 * TropicalMap settings held by HurricanesConfiguration. setUp grants fine location and fetches the
 * LocationManager. Each test sets that manager's shadow state (location on or off, a last-known
 * fix) before open builds the screen, so that state must be in place before open is called.
 * assertShows compares the raster layer, transparency, loop mode, overlays, zoom, centre and map
 * type, and the last tests cover the location-off dialog, listener removal on destroy and the ad
 * size on a wide screen.
 */
package com.belnotra.androidhurricanesapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.WSIMapFragment;
import com.belnotra.androidhurricanesapp.common.WeatherMappingConstant;
import com.belnotra.androidhurricanesapp.model.response.TropicalMap;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapGeoOverlay;
import com.belronor.android.framework.map.WSIMapRasterLayerDataDisplayMode;
import com.belronor.android.framework.map.WSIMapType;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Local radar and storm tracker: LocalRadarActivity opened with the landing tiles' intents,
 * the map read back from the map stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalRadarActivityTest {
    /**
     * The test application is the context for the intents, the permission shadow and the Presenter
     * singleton.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private LocationManager mLocationManager;

    @Before
    public void setUp() {
        // Granted before any activity is built, so the screen created in each test already holds
        // fine-location permission; the tests vary only whether location is enabled and whether a
        // fix exists.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow of this manager is where tests switch location on or off, plant a last-known
        // fix and read back the registered update listeners.
        mLocationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Opens the map screen as the landing screen's tile does; returns it once the map is set up. */
    private LocalRadarActivity open(String mapType) {
        // The "Map_type" extra picks which configured map the screen shows; these tests pass only
        // "local-radar" and "storm-tracker".
        Intent intent = new Intent(mApp, LocalRadarActivity.class).putExtra("Map_type", mapType);
        LocalRadarActivity activity = Robolectric.buildActivity(LocalRadarActivity.class, intent).setup().get();
        // setup() runs create through resume, but work posted to the paused main looper only runs
        // when it is idled, so map state is read after this.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WSIMap map(LocalRadarActivity activity) {
        // The fragment is looked up by a tag equal to WSIMapFragment's simple class name; if it
        // was added under another tag this returns null and the next line throws
        // NullPointerException.
        WSIMapFragment fragment = (WSIMapFragment) activity.getFragmentManager()
                .findFragmentByTag(WSIMapFragment.class.getSimpleName());
        return fragment.getWsiMapView().getWSIMap();
    }

    /** The configured layer, overlays, transparency, loop mode and zoom, centred on (lat, lon). */
    private static void assertShows(TropicalMap configured, WSIMap map, double lat, double lon) {
        // Configuration keys are translated through WeatherMappingConstant into the layer name the
        // map uses; a null means the key has no mapping, and the message names the key.
        String layer = WeatherMappingConstant.getWeatherConfigValue(configured.getTropicalLayer());
        assertNotNull("configured layer key " + configured.getTropicalLayer(), layer);
        assertEquals(layer, map.getActiveRasterLayer().getName());
        assertEquals(configured.getTropicalTransparency(), map.getActiveRasterLayer().getTransparency());
        // A true loop flag must give LOOPING, false STATIC.
        assertEquals(configured.isTropicalLoop() ? WSIMapRasterLayerDataDisplayMode.LOOPING
                : WSIMapRasterLayerDataDisplayMode.STATIC, map.getActiveRasterLayer().getDataDisplayMode());
        // Without this guard an empty configured list and a map with no overlays on would pass the
        // counting checks below.
        assertTrue(configured.getTropicalOverlayList().size() > 0);
        // Counts overlays switched on, then removes one for each configured key whose overlay is
        // found on. Example: keys a and b, with overlays A and B on, give 2, then 0. If C is on
        // instead of B, the count is still 2, but B is found off and the check inside the loop
        // fails.
        int on = 0;
        for (WSIMapGeoOverlay overlay : map.getAvailableGeoOverlays()) {
            if (overlay.isTurnedOn()) {
                on++;
            }
        }
        assertEquals(configured.getTropicalOverlayList().size(), on);
        for (String key : configured.getTropicalOverlayList()) {
            String name = WeatherMappingConstant.getWeatherConfigValue(key);
            for (WSIMapGeoOverlay overlay : map.getAvailableGeoOverlays()) {
                if (overlay.getName().equals(name)) {
                    assertTrue(name, overlay.isTurnedOn());
                    on--;
                }
            }
        }
        assertEquals("configured overlay keys name overlays of the map", 0, on);
        // The configured zoom is a string, parsed to float and matched within 0.001.
        assertEquals(Float.parseFloat(configured.getTropicalZoom().getZoomLevel()),
                map.getCameraPosition().zoom, 0.001f);
        // The centre must match the expected point to 1e-6 degrees.
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(lon, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(WSIMapType.HYBRID, map.getMapType());
    }

    @Test
    public void localRadarCentresOnTheDeviceLocation() {
        // Location is enabled and a GPS last-known fix at 30.27, -97.74 is planted before the
        // screen opens.
        shadowOf(mLocationManager).setLocationEnabled(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(-97.74);
        fix.setTime(System.currentTimeMillis());
        shadowOf(mLocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        LocalRadarActivity activity = open("local-radar");

        assertShows(HurricanesConfiguration.getInstance().getLocalRadarMap(), map(activity), 30.27, -97.74);
        // With location enabled, no prompt to turn it on may appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void localRadarWithoutFixCentresOnTheConfiguredDefault() {
        // Location is on but no last-known fix is planted, so the centre must be the configured
        // default, whose latitude and longitude are stored as strings.
        shadowOf(mLocationManager).setLocationEnabled(true);
        HurricanesConfiguration config = HurricanesConfiguration.getInstance();

        LocalRadarActivity activity = open("local-radar");

        assertShows(config.getLocalRadarMap(), map(activity),
                Double.parseDouble(config.getmDefaultLat()), Double.parseDouble(config.getmDefaultLong()));
    }

    @Test
    public void locationOffAsksToOpenTheLocationSettings() {
        // Location is off and the Presenter flag is set, so the screen should prompt. The map
        // still falls back to the configured default centre.
        shadowOf(mLocationManager).setLocationEnabled(false);
        HurricanesConfiguration config = HurricanesConfiguration.getInstance();
        Presenter.getInstance(mApp).setLocationDialogToBeShown(true);

        LocalRadarActivity activity = open("local-radar");

        assertShows(config.getLocalRadarMap(), map(activity),
                Double.parseDouble(config.getmDefaultLat()), Double.parseDouble(config.getmDefaultLong()));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.enable_gps_title), shadowOf(dialog).getTitle().toString());
        // The positive button must start the system location-settings screen; idling runs the work
        // the click posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // shown once; asked for again, the second button just closes it
        Presenter.getInstance(mApp).setLocationDialogToBeShown(true);
        // A fresh screen with the flag set again must show the dialog; the negative button only
        // dismisses it and starts nothing.
        activity = open("local-radar");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closedMapTakesNoMoreLocationUpdates() {
        shadowOf(mLocationManager).setLocationEnabled(true);
        Intent intent = new Intent(mApp, LocalRadarActivity.class).putExtra("Map_type", "local-radar");
        // Built directly rather than through open so that the controller is kept for driving the
        // later lifecycle steps.
        ActivityController<LocalRadarActivity> screen = Robolectric.buildActivity(LocalRadarActivity.class, intent).setup();
        // While location is enabled, setting up the screen must register at least one
        // location-update listener.
        assertFalse(shadowOf(mLocationManager).getLocationUpdateListeners().isEmpty());

        // Taking the screen through pause, stop and destroy must leave no listener on the manager.
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(mLocationManager).getLocationUpdateListeners().size());
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp")
    public void aWidePhoneAsksForALeaderboardAd() {
        LocalRadarActivity activity = open("local-radar");

        PublisherAdView ad = (PublisherAdView) ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0);
        assertEquals(AdSize.LEADERBOARD, ad.getAdSizes()[0]);
    }

    @Test
    public void stormTrackerShowsTheTropicalMap() {
        // Location is off here, yet the storm tracker must neither prompt nor use a default; it
        // centres on the tropical map's own configured coordinates.
        shadowOf(mLocationManager).setLocationEnabled(false);
        TropicalMap tropical = HurricanesConfiguration.getInstance().getTropicalMap();

        LocalRadarActivity activity = open("storm-tracker");

        assertShows(tropical, map(activity), Double.parseDouble(tropical.getTropicalCords().getLat()),
                Double.parseDouble(tropical.getTropicalCords().getLon()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
