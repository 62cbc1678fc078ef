/*
 * Shows a weather map from the map SDK in one of three modes, chosen by the "mapType" argument:
 * "local-radar", "storm-tracker" or "watch-tropicsWatch". onCreateView reads the arguments, picks
 * a RadarLayer from the shared HurricanesConfiguration, wires the play, pause and scrubber
 * controls, and creates the map view. Once the SDK reports the map ready and authorized,
 * onMapReady sets the camera and map type, binds the legend and callout views, and calls
 * changeLayerAndOverlay. That method resets the map, then applies the raster layer, overlays,
 * legend, looping mode and camera. Lifecycle calls are forwarded to the map view, the camera and
 * layer are saved to SharedPreferences, and tapped callouts are shown in a holder and refreshed
 * when their details arrive.
 */
package com.belnotra.androidhurricanesapp.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import com.orhanobut.dialogplus.DialogPlus;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.WeatherMappingConstant;
import com.belnotra.androidhurricanesapp.model.adapters.RadarLayerAdapter;
import com.belnotra.androidhurricanesapp.model.response.MapNode;
import com.belnotra.androidhurricanesapp.model.response.RadarLayer;
import com.belnotra.androidhurricanesapp.model.response.TropicalMap;
import com.belnotra.androidhurricanesapp.model.response.ZoomLevel;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.location.CustomLocationManager;
import com.belnotra.androidhurricanesapp.utils.LayerUtil;
import com.weather.pangea.model.overlay.Icon;
import com.belronor.mapcalloutsbasic.WSIMapGeoCalloutView;
import com.belronor.mapsdk.map.OnWSIMapViewReadyCallback;
import com.belronor.mapsdk.map.WSIMap;
import com.belronor.mapsdk.map.WSIMapCalloutDetailProvider;
import com.belronor.mapsdk.map.WSIMapCalloutInfoList;
import com.belronor.mapsdk.map.WSIMapDelegate;
import com.belronor.mapsdk.map.WSIMapGeoOverlay;
import com.belronor.mapsdk.map.WSIMapRasterLayer;
import com.belronor.mapsdk.map.WSIMapRasterLayerDataDisplayMode;
import com.belronor.mapsdk.map.WSIMapRasterLayerTimeDisplayMode;
import com.belronor.mapsdk.map.WSIMapType;
import com.belronor.mapsdk.map.WSIMapView;
import com.belronor.mapsdk.map.WSIMapViewDelegate;
import com.belronor.mapsdk.map.WSIRasterLayerLoopTimes;
import com.belronor.mapsdk.markers.WSIMarkerViewOptions;
import com.belronor.mapsdk.utils.DrawUtils;
import com.belronor.mapsdk.utils.WCameraPosition;
import com.belronor.mapsdk.utils.WLatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class RadarFragment extends Fragment implements WSIMapDelegate, WSIMapViewDelegate, LocationListener, OnWSIMapViewReadyCallback,
        WSIMapCalloutDetailProvider.ChangeListener, RadarLayerAdapter.OnRadarLayerChangedListener {

    /**
     * Request code that onActivityResult matches; when the result is OK it re-reads the device
     * location.
     */
    public static final int REQUEST_CHECK_SETTINGS = 12134;

    /**
     * Static, so it is shared by every instance: onCreateView sets it true and onDestroyView sets
     * it false.
     */
    public static boolean isVisibleToUser = false;
    private boolean isHidden = false;
    private static final String TAG = "WSIMapFragment";
    private static final String
            KEY_IS_CURRENT_LAYER_TIME_VISIBLE = "current_layer_time_visible",
            KEY_IS_CURRENT_LAYER_LEGEND_VISIBLE = "current_layer_legend_visible";

    private boolean isLayerTimeShown = true;
    private boolean isLayerLegendShown = true;
    /**
     * Replaced by the device position in onActivityResult and onLocationChanged once fine or
     * coarse location permission is granted.
     */
    private LatLng DEFAULT_LAT_LONG = new LatLng(29.422, -98.497);
    private double mWatchLat;
    private double mWatchLong;
    /**
     * Static and public, and overwritten with the zoom for the current map type by
     * restoreMapViewState and setCurrentLocationFromSetting before the camera moves.
     */
    public static double MAP_ZOOM = 10.5;
    /**
     * The three zoom levels are kept as strings and parsed with Double.parseDouble where used:
     * local radar 10.5, storm tracker 2.5, watch 4.0.
     */
    private String LOCAL_RADAR_ZOOM_LEVEL = "10.5";
    private String TROPICAL_ZOOM_LEVEL = "2.5";
    private String WATCH_ZOOM_LEVEL = "4.0";

    // Callout stuff
    private WSIMapCalloutInfoList calloutInfoList;
    /**
     * The detail fetch in flight for the open callout; it is cancelled and replaced each time a
     * new callout opens.
     */
    private WSIMapCalloutDetailProvider detailProvider;
    /**
     * Set to the device default zone when a callout opens, and reused by detailsUpdated to build
     * the refreshed callout view.
     */
    private TimeZone timeZone;
    private FrameLayout calloutHolder = null;

    /**
     * onCreateView reads "mapType", "nodeText", "isTropical" and the serialized map objects from
     * this bundle. The caller must add them before the view is created, because a missing
     * "mapType" leaves the switch in onCreateView with nothing to switch on.
     */
    public static RadarFragment newInstance() {
        Bundle bundle = new Bundle();
        RadarFragment fragment = new RadarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * mapType holds one of the three mode strings; it controls nearly every branch below,
     * including camera position, layer choice, overlays, legend and looping.
     */
    private String mapType, nodeText;
    /**
     * The layer currently drawn; changeLayerAndOverlay replaces it whenever a layer is chosen, and
     * it stays null when mapType matches no case in onCreateView.
     */
    private RadarLayer radarlayer;
    private double mTropicalLat;
    private double mTropicalLong;
    private double mDefaultLat;
    private double mDefaultLong;
    private Context context;
    HurricanesApplication hurricanesApplication;
    //UI COMPONENT
    private WSIMapView mMapView;
    private LinearLayout legendLayout, left_layout;
    private TextView currentLayerTime = null, tvProgress, tvStartTime, tvEndTime, LayerTime = null;
    private DialogPlus dialogPlus;
    private ImageView currentLayerLegend = null, play, pause;
    private WSIMapGeoCalloutView calloutView;
    private View vArrow;
    private SeekBar seekBar;
    private TextView header;
    private RelativeLayout mapLoopLayout, seekbarLayout;
    /**
     * Typed as Object because the value depends on mapType: a TropicalMap is cast from
     * stormTrackerObject in storm-tracker mode, and a MapNode from watchObject in watch mode.
     */
    private Object stormTrackerObject;
    private Object localRadarObject;
    private Object watchObject;
    //PRESENTER
    private Presenter mPresenter;
    /**
     * Each view of this fragment gets its own manager: created and enabled in onCreateView,
     * disabled in onDestroyView.
     */
    private CustomLocationManager mCustomLocationManager;
    private Button floatingActionButton;
    private FrameLayout frameLayoutMapContainer;
    private SharedPreferences pref;
    private boolean isTropical = false;
    private WSIMapType wsiMapType;
    private final HurricanesConfiguration hurricanesConfiguration = HurricanesConfiguration.getInstance();
    private static final String
            PREF_MAP_TYPE = "mapType",
            PREF_CAMERA_LNG = "cameraLng",
            PREF_CAMERA_LAT = "cameraLat",
            PREF_CAMERA_ZOOM = "cameraZoom",
            PREF_OVERLAYS_ON = "overlaysOn",
            PREF_RASTER_LAYER_ID = "rasterLayer",
            PREF_LEGEND_VISIBLE = "legend_visible",
            PREF_TIME_VISIBLE = "time_visible", PREF_UNITS = "units";
    /**
     * START_POS is static, so the last position computed by any instance is seen by all of them.
     * It is set in initStartPosition and setCurrentLocationFromSetting, and read for the marker,
     * the lightning location and the camera.
     */
    private static WLatLng LAST_POS;
    private static WLatLng START_POS;
    /**
     * Upper bound on the initial camera zoom in restoreMapViewState; a configured zoom at or above
     * it is replaced by this value.
     */
    private static final float START_ZOOM = 10.5f;

    /**
     * Title of the current-position marker added in local radar mode.
     */
    private static final String START_NAME = "Andover MA";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for preference, resource and dialog calls made later, some of which run before a
        // view exists.
        this.context = context;
        hurricanesApplication = HurricanesApplication.getInstance();
        // The map style is always the "Satellite" entry, which getWSIMapType maps to
        // SATELLITE_LIGHT.
        wsiMapType = getWSIMapType("Satellite");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Private preferences file that holds the saved camera, map type, layer name and active
        // overlays.
        pref = context.getSharedPreferences("Demob", Context.MODE_PRIVATE);
        Bundle bundle = this.getArguments();
        // Marks a map view as showing; onDestroyView clears the flag.
        isVisibleToUser = true;
        mapType = bundle.getString("mapType");
        nodeText = bundle.getString("nodeText");
        isTropical = bundle.getBoolean("isTropical", false);
        stormTrackerObject = bundle.getSerializable("TROPICAL_OBJ");
        localRadarObject = bundle.getSerializable("LOCAL_RADAR_OBJ");
        watchObject = bundle.getSerializable("TROPICAL_OBJ");
        // Enabled here and disabled in onDestroyView, so each created view has one active manager;
        // initStartPosition and the location callbacks read positions from it.
        mCustomLocationManager = new CustomLocationManager(getActivity());
        mCustomLocationManager.enable();
        mPresenter = Presenter.getInstance(context);

        // Runs after mapType and mPresenter are assigned, since it reads both to decide whether to
        // show the location dialog.
        checkNetworkLocation();
        // Needs mapType and the serialized objects read above to know which coordinates to parse.
        initHurricaneConfiguration();

        // The API key is set and initBeforeCreate runs before the layout that contains the map
        // view is inflated.
        WSIMapView.setApiKey(context, context.getString(R.string.twc_sdk_type_key));
        WSIMapView.initBeforeCreate(context);
        final View v = inflater.inflate(R.layout.fragment_map, container, false);
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        header = v.findViewById(R.id.header_title);
        mapLoopLayout = viewById(v, R.id.map_loop_layout);
        floatingActionButton = viewById(v, R.id.floatingActionButton);
        seekbarLayout = viewById(v, R.id.seekbarLayout);
        seekBar = viewById(v, R.id.seekBar);
        tvProgress = viewById(v, R.id.tvProgress);
        tvStartTime = viewById(v, R.id.startTime);
        tvEndTime = viewById(v, R.id.endTime);
        left_layout = viewById(v, R.id.layout);
        play = viewById(v, R.id.play);
        pause = viewById(v, R.id.pause);
        // Chooses the raster layer and hides the controls that do not apply to the mode; in the
        // default case radarlayer stays null.
        switch (mapType) {
            case "watch-tropicsWatch":
                if (hurricanesConfiguration.getRadarLayers() != null) {
                    // Looks up the configured layer whose title equals the watch node's layer
                    // name; getPositionOfLayer returns 0 when no title matches, so the first
                    // configured layer is used.
                    radarlayer = hurricanesConfiguration.getRadarLayers().get(getPositionOfLayer(((MapNode) watchObject).getLayer()));
                }
                floatingActionButton.setVisibility(View.GONE);
                seekbarLayout.setVisibility(View.GONE);
                header.setVisibility(View.GONE);
                mapLoopLayout.setVisibility(View.GONE);
                break;
            case "local-radar":
                header.setText(R.string.live_map);
                mapLoopLayout.setVisibility(View.GONE);
                // Both listeners open the layer picker through showLayerControls; the later
                // assignment replaces the earlier one, so the click goes to the second listener.
                floatingActionButton.setOnClickListener(view -> {
                    if (!mPresenter.isNetworkAvailable()) {
                        final String message = Objects.requireNonNull(getContext()).getString(R.string.alert_message_network_not_available);
                        mPresenter.showAlert(message, getContext().getString(R.string.alert_positive_text), null);
                    } else {
                        showLayerControls();
                    }
                });
                floatingActionButton.setOnClickListener(view -> showLayerControls());
                if (hurricanesConfiguration.getRadarLayers() != null) {
                    // Local radar starts on the first configured layer; the picker can change it
                    // later through onRadarLayerChanged.
                    radarlayer = hurricanesConfiguration.getRadarLayers().get(0);
                }
                break;
            case "storm-tracker":
                header.setText(R.string.tracker);
                floatingActionButton.setVisibility(View.GONE);
                seekbarLayout.setVisibility(View.GONE);
                if (hurricanesConfiguration.getRadarLayers() != null) {
                    // Looks up the configured layer by the tracker title taken from the string
                    // resource.
                    radarlayer = hurricanesConfiguration.getRadarLayers().get(getPositionOfLayer(getString(R.string.strom_tracker)));
                }
                mapLoopLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Pause freezes the loop on its current frame by switching to STATIC, and swaps the
        // buttons so that only play is visible.
        pause.setOnClickListener(view -> {
            pause.setVisibility(View.GONE);
            play.setVisibility(View.VISIBLE);
            mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);
        });

        // Play resumes LOOPING and shows the pause button again.
        play.setOnClickListener(view -> {
            pause.setVisibility(View.VISIBLE);
            play.setVisibility(View.GONE);
            mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);

        });
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Called both by user drags and by setProgress from
                        // onActiveRasterLayerTilesFrameChanged and setLoopingAndPastFutureMOde, so
                        // each progress change also moves the map to that frame index.
                        WSIRasterLayerLoopTimes loopTime = mMapView.getWSIMap().getRasterLoopTimes();
                        mMapView.getWSIMap().setActiveRasterLayerTilesFrame(progress);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.US);
                        long frametime = mMapView.getWSIMap().getFrameTime();
                        // A frame time of 0 shows the "undefined" text; otherwise the time is
                        // formatted as, for example, "2:05 PM" in the device time zone.
                        String frameTimeText = (frametime == 0) ? getString(R.string.current_layer_time_undefined) : simpleDateFormat.format(new Date(frametime));
                        tvProgress.setText("" + frameTimeText);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Touching the scrubber stops the loop, so the frame chosen by dragging is
                        // not overwritten by the next loop step.
                        pause.setVisibility(View.GONE);
                        play.setVisibility(View.VISIBLE);
                        mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        // A failure while setting up the map view is ignored here; initMap below then fetches the
        // view again and registers the callbacks.
        try {
            initWSIMapView(savedInstanceState, v);
            onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
        }
        // If map setup throws, initMap sets mMapView to null; every lifecycle forward checks for
        // null and skips the map.
        initMap(savedInstanceState, v);
        return v;
    }

    private void initMap(final Bundle savedInstanceState, final View v) {
        Log.d(TAG, "initWSIMapView");

        // Fetches the same map view as initWSIMapView and registers this fragment as its delegate
        // and ready callback; onMapReady does the remaining setup.
        mMapView = v.findViewById(R.id.map_view);
        try {
            mMapView.setDelegate(this);
            mMapView.setOnMapReadyCallback(this);
            mMapView.onCreate(savedInstanceState);
        } catch (Exception e) {
            mMapView = null;
        }
    }

    /**
     * Parses coordinate strings into doubles. A bad number or a failed cast jumps to the catch,
     * which also skips the default coordinates, so the affected fields keep their earlier value,
     * 0.0 on a new fragment.
     */
    private void initHurricaneConfiguration() {
        try {
            if (mapType.equalsIgnoreCase("storm-tracker")) {
                // In storm-tracker mode stormTrackerObject must be a TropicalMap; its tropical
                // coordinates become the start position in initStartPosition.
                mTropicalLat = Double.parseDouble(((TropicalMap) stormTrackerObject).getTropicalCords().getLat());
                mTropicalLong = Double.parseDouble(((TropicalMap) stormTrackerObject).getTropicalCords().getLon());
            }
            if (mapType.equalsIgnoreCase("watch-tropicsWatch")) {
                mWatchLat = Double.parseDouble(((MapNode) watchObject).getInitCords().getLat());
                mWatchLong = Double.parseDouble(((MapNode) watchObject).getInitCords().getLon());
            }

            // Default coordinates from the shared configuration; local radar uses them when no
            // device location is available.
            mDefaultLat = Double.parseDouble(hurricanesConfiguration.getmDefaultLat());
            mDefaultLong = Double.parseDouble(hurricanesConfiguration.getmDefaultLong());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Each lifecycle forward is skipped when map setup failed or the view was destroyed.
        if (mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
        // The map view writes its own state into the bundle first; the camera and layer then go to
        // SharedPreferences through saveMapViewState.
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
        saveMapViewState();
        // Stores the time and legend visibility flags under their bundle keys.
        outState.putBoolean(KEY_IS_CURRENT_LAYER_TIME_VISIBLE, isLayerTimeShown);
        outState.putBoolean(KEY_IS_CURRENT_LAYER_LEGEND_VISIBLE, isLayerLegendShown);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Runs first, while the map view has not yet received onStop, so the camera and layer are
        // read from a running map.
        saveMapViewState();
        Log.d(TAG, "onStop");
        super.onStop();
        if (mMapView != null) {
            mMapView.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Cleared before teardown so other code reading this static flag sees the map as gone.
        isVisibleToUser = false;
        super.onDestroyView();
        if (mMapView != null) {
            // The delegate and callout presenter are detached before onDestroy, and the field is
            // nulled so that later callbacks guarded by null checks do nothing.
            mMapView.setDelegate(null);
            mMapView.setCalloutPresentation(null);
            mMapView.onDestroy();
            mMapView = null;
        }
        // Pairs with enable() in onCreateView.
        mCustomLocationManager.disable();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onActveRasterLayerLoopTimesChanged(WSIRasterLayerLoopTimes loopTimes) {
        // The loop's start and end times are shown beside the scrubber in the same "h:mm a" format
        // as the frame label.
        String start = String.valueOf(timeConvert(loopTimes.startMilli));
        String end = String.valueOf(timeConvert(loopTimes.endMilli));

        tvStartTime.setText(start);
        tvEndTime.setText(end);
    }

    /**
     * Formats epoch milliseconds as hour, minute and AM/PM with US symbols in the default zone; 0
     * means no time and yields the "undefined" string.
     */
    public String timeConvert(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.US);
        return (time == 0) ? getString(R.string.current_layer_time_undefined) : simpleDateFormat.format(new Date(time));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                // Only a RESULT_OK for REQUEST_CHECK_SETTINGS updates anything; any other code
                // leaves DEFAULT_LAT_LONG unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    String permissionFine = Manifest.permission.ACCESS_FINE_LOCATION;
                    String permissionCoarse = Manifest.permission.ACCESS_COARSE_LOCATION;
                    int resultFine = ActivityCompat.checkSelfPermission(requireContext(), permissionFine);
                    int resultCoarse = ActivityCompat.checkSelfPermission(getContext(), permissionCoarse);
                    // Either permission is enough; with neither granted, or no known location, the
                    // stored default stays.
                    if (resultFine == PackageManager.PERMISSION_GRANTED || resultCoarse == PackageManager.PERMISSION_GRANTED) {
                        Location currentLocation = mCustomLocationManager.getLocation();
                        if (currentLocation != null) {
                            DEFAULT_LAT_LONG = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        }
                    }
                    break;
                }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            String permissionFine = Manifest.permission.ACCESS_FINE_LOCATION;
            String permissionCoarse = Manifest.permission.ACCESS_COARSE_LOCATION;
            int resultFine = ActivityCompat.checkSelfPermission(requireContext(), permissionFine);
            int resultCoarse = ActivityCompat.checkSelfPermission(getContext(), permissionCoarse);
            // The location passed in is not used; the position comes from the location manager. A
            // null location throws inside the try and is only logged.
            if (resultFine == PackageManager.PERMISSION_GRANTED || resultCoarse == PackageManager.PERMISSION_GRANTED) {
                Location currentLocation = mCustomLocationManager.getLocation();
                DEFAULT_LAT_LONG = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initWSIMap() {
        if (mMapView != null) {
            final WSIMap map = mMapView.getWSIMap();
            // Must run first: it sets START_POS, which the marker, the lightning location and
            // restoreMapViewState all use.
            initStartPosition();
            // Only local radar gets a marker at the start position.
            if (mapType.equalsIgnoreCase("local-radar") && START_POS != null) {
                Icon iconPNG = DrawUtils.getMarkerIconFromDrawableSized(context, R.drawable.ic_maps_indicator_current_position_anim1, null);
                map.addMarker(new WSIMarkerViewOptions()
                        .position(START_POS)
                        .icon(iconPNG)
                        .title(START_NAME));
            }
            setMapViewType(wsiMapType);
            // Passes the same start position to the SDK's lightning location.
            WSIMapView.setLightningLocation(START_POS.getLatitude(), START_POS.getLongitude());
            // Moves the camera, reapplies the map type and restores the layer saved by name in
            // preferences.
            restoreMapViewState();

            final Resources r = getResources();
            final int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0f, r.getDisplayMetrics()));
            // In portrait the attribution sits at the bottom-left and in landscape at the
            // top-right, both with zero margins; any other orientation leaves the SDK default.
            switch (r.getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    map.setAttributionGravityMargins(Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 0);
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    map.setAttributionGravityMargins(Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0);
                    break;
            }

            map.setDelegate(this);

            // Passes four durations converted to milliseconds through TimeUnit, so the controller
            // receives 300000, 8000, 2000 and 2000.
            mMapView.getWSIMapViewController().setRasterLayerFrameLoopingSpeed(
                    TimeUnit.MINUTES.toMillis(5),
                    TimeUnit.SECONDS.toMillis(8),
                    TimeUnit.SECONDS.toMillis(2),
                    TimeUnit.SECONDS.toMillis(2));
        }
    }

    /**
     * Picks a fallback position by mode: watch coordinates, tropical coordinates, or the
     * configured default. Every branch below assigns START_POS.
     */
    private void initStartPosition() {
        LatLng startPosition;
        if (mapType.equalsIgnoreCase("watch-tropicsWatch")) {
            startPosition = new LatLng(mWatchLat, mWatchLong);
        } else if (mapType.equalsIgnoreCase("storm-tracker")) {
            startPosition = new LatLng(mTropicalLat, mTropicalLong);
        } else {
            startPosition = new LatLng(mDefaultLat, mDefaultLong);
        }
        final Activity activity = getActivity();
        boolean isLocationProviderAvailable = HurricaneUtility.isLocationProvidersAvailable(activity);
        //init currentlocation
        if (isLocationProviderAvailable) {
            // May already move the camera to the device location; the camera is moved again later
            // in restoreMapViewState.
            initMapLocation();
            Location currentLocation = mCustomLocationManager.getLocation();

            // Only local radar with a known device location starts there. For example,
            // storm-tracker uses the tropical coordinates even when a location is known.
            if (currentLocation != null && mapType.equalsIgnoreCase("local-radar")) {
                START_POS = new WLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            } else {
                START_POS = new WLatLng(startPosition.latitude, startPosition.longitude);
            }
        } else {
            START_POS = new WLatLng(startPosition.latitude, startPosition.longitude);
        }
    }

    @Override
    public void onActiveRasterLayerTilesFrameChanged(final int currentFrame, final int numberOfFrames, final long startTime, final long endTime, final WSIRasterLayerLoopTimes loopTimes) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.US);

        // The scrubber runs from 0 to numberOfFrames-1; for example, 10 frames gives positions 0
        // through 9.
        seekBar.setMax(numberOfFrames - 1);

        if (radarlayer != null) {
            if (radarlayer.getMap() != null) {
                // The scrubber follows the current frame only for layers whose map node loops
                // tropically or into the future; every other case, including a null layer or node,
                // pins it at 0.
                if (radarlayer.getMap().isTropicalLoop() || radarlayer.getMap().isFutureLoop()) {
                    seekBar.setProgress(currentFrame);
                } else {
                    seekBar.setProgress(0);
                }
            } else {
                seekBar.setProgress(0);
            }
        } else {
            seekBar.setProgress(0);
        }


        // Called after each frame change so overlays tied to the frame or mode are shown or hidden
        // as needed.
        mMapView.getWSIMap().updateMapOverlaysVisibility(mMapView);
    }

    @Override
    public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode dataDisplayMode) {
        // make sure overlays that should be visible are visible depending on the new display mode
        mMapView.getWSIMap().updateMapOverlaysVisibility(mMapView);
    }

    @Override
    public void onMapReady(WSIMapView wsiMapView) {
        // Does nothing until the view is ready and the SDK has authorized the API key.
        if (!wsiMapView.isReady()) {
            return;
        }
        if (!WSIMapView.isAuthorized()) {
            return;
        }
        // The order matters: initWSIMap sets the camera and map type, syncUI binds the legend and
        // loop views that showActiveLegend and setLoopingAndPastFutureMOde use, and only then is
        // the layer applied.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initWSIMap();
                syncUI();
                changeLayerAndOverlay(radarlayer);
            }
        });
    }

    /**
     * Called by the detail provider started in onOpenGeoCalloutView. It rebuilds the callout from
     * the stored info list and time zone and, if the view has content, posts a swap into the
     * holder so the view change runs on the holder's thread.
     */
    @Override
    public void detailsUpdated() {
        try {
            final WSIMapGeoCalloutView detailCalloutView = new WSIMapGeoCalloutView(mMapView, calloutInfoList, timeZone);
            if (detailCalloutView.getChildCount() != 0) {
                final FrameLayout frameLayout = calloutHolder;
                if (frameLayout != null) {
                    calloutView = detailCalloutView;
                    frameLayout.post(new Runnable() {
                        public void run() {
                            // Reads calloutHolder again inside the runnable, so it uses whatever
                            // holder is current when the post runs.
                            calloutHolder.removeAllViews();
                            calloutHolder.addView(detailCalloutView);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncUI() {
        // Selects a raster layer only when none is active yet.
        setDefaultRasterLayer();
        legendLayout = viewById(getView(), R.id.legend_layout);
        mapLoopLayout = viewById(getView(), R.id.map_loop_layout);

        currentLayerTime = viewById(getView(), R.id.current_layer_time);
        currentLayerLegend = viewById(getView(), R.id.legend_image);
        // This holder is overwritten by getUiComponents on the next line, so callouts end up in
        // the geo callout holder.
        calloutHolder = viewById(getView(), R.id.callout_content_container);
        getUiComponents(getView());
    }

    /**
     * Chooses the first available layer when no layer is active; with an empty list, null is
     * passed on to LayerUtil.
     */
    private void setDefaultRasterLayer() {

        if (mMapView == null || !mMapView.isReady()) {
            return;
        }
        final WSIMap map = mMapView.getWSIMap();
        WSIMapRasterLayer wsiMapRasterLayer = map.getActiveRasterLayer();
        if (wsiMapRasterLayer == null) {
            final List<WSIMapRasterLayer> layers = map.getAvailableRasterLayers();
            if (!layers.isEmpty()) {
                wsiMapRasterLayer = layers.get(0);
            }
            LayerUtil.setActiveRasterLayer(getContext(), mMapView, wsiMapRasterLayer);
        }
    }

    private void restoreMapViewState() {

        if (mMapView != null && mMapView.isReady()) {
            final WSIMap map = mMapView.getWSIMap();
            // The zoom is chosen by mode and then capped at START_ZOOM. Local radar 10.5 is not
            // below 10.5, so START_ZOOM is used; 2.5 and 4.0 are used as they are.
            if (mapType.equalsIgnoreCase("watch-tropicsWatch")) {
                MAP_ZOOM = Double.parseDouble(WATCH_ZOOM_LEVEL);
            } else if (mapType.equalsIgnoreCase("storm-tracker")) {
                MAP_ZOOM = Double.parseDouble(TROPICAL_ZOOM_LEVEL);
            } else {
                MAP_ZOOM = Double.parseDouble(LOCAL_RADAR_ZOOM_LEVEL);
            }
            if (MAP_ZOOM >= START_ZOOM) {
                map.moveCamera(WCameraPosition.newLatLngZoom(START_POS, START_ZOOM));
            } else {
                map.moveCamera(WCameraPosition.newLatLngZoom(START_POS, MAP_ZOOM));
            }
            setMapViewType(wsiMapType);

            // Restores the layer whose name saveMapViewState stored under PREF_RASTER_LAYER_ID.
            WSIMapRasterLayer wsiMapRasterLayer = LayerUtil.findRasterLayer(mMapView, pref.getString(PREF_RASTER_LAYER_ID, ""));
            LayerUtil.setActiveRasterLayer(context, mMapView, wsiMapRasterLayer);
        }
        // Both flags default to true when the keys are absent.
        isLayerLegendShown = pref.getBoolean(PREF_LEGEND_VISIBLE, true);
        isLayerTimeShown = pref.getBoolean(PREF_TIME_VISIBLE, true);

    }

    private void saveMapViewState() {
        try {
            // Nothing is saved until the map is ready, so an early stop keeps the previously saved
            // state.
            if (mMapView == null || !mMapView.isReady()) {
                return;
            }

            final WLatLng mapCenter = WCameraPosition.getTarget(mMapView.getWSIMap().getCameraPosition());
            final double cameraLat = mapCenter.getLatitude();
            final double cameraLng = mapCenter.getLongitude();
            final double cameraZoom = mMapView.getWSIMap().getCameraPosition().getZoom();
            final String activeLayerName = mMapView.getWSIMap().getActiveRasterLayer() != null ? mMapView.getWSIMap().getActiveRasterLayer().getName() : "";

            // Coordinates and zoom are narrowed to float for storage; the layer is saved by its
            // name, or an empty string when no layer is active.
            pref.edit()
                    .putFloat(PREF_CAMERA_LAT, (float) cameraLat)
                    .putFloat(PREF_CAMERA_LNG, (float) cameraLng)
                    .putFloat(PREF_CAMERA_ZOOM, (float) cameraZoom)
                    .putString(PREF_MAP_TYPE, mMapView.getWSIMap().getMapType().name())
                    .putString(PREF_RASTER_LAYER_ID, "" + activeLayerName)
                    .apply();

            // Collects the names of the overlays currently turned on; the set replaces any set
            // saved earlier.
            final List<WSIMapGeoOverlay> overlays = mMapView.getWSIMap().getAllGeoOverlays();
            final Set<String> overlaysOn = new HashSet<>();

            for (WSIMapGeoOverlay overlay : overlays) {
                if (overlay.isTurnedOn(mMapView)) {
                    overlaysOn.add("" + overlay.getName());
                }
            }

            pref.edit()
                    .putStringSet(PREF_OVERLAYS_ON, overlaysOn)
                    .apply();
        } catch (Exception e) {
            Log.d(TAG, "saveMapViewState: Error while caching map state");
        }
    }

    private void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Maps four display names to SDK map types; any other name returns null.
     */
    private WSIMapType getWSIMapType(String appTypeName) {
        switch (appTypeName) {
            case "Simple":
                return WSIMapType.LIGHT;
            case "Simple (Dark)":
                return WSIMapType.DARK;
            case "Satellite":
                return WSIMapType.SATELLITE_LIGHT;
            case "Satellite (Dark)":
                return WSIMapType.SATELLITE_DARK;
        }
        return null;
    }

    private void initWSIMapView(Bundle savedInstanceState, View view) {
        //Fetch the map view which will kick off setup of the SDK and view on completion
        mMapView = viewById(view, R.id.map_view);
        setMapViewType(wsiMapType);
        if (mMapView == null) {
            throw new IllegalStateException("initWSIMapView null WSIMapView");
        }
        try {
            mMapView.onCreate(savedInstanceState);
            // Learn about clicking on the Map with 'mMapView.setDelegate(this)'
            // OnWSIMapViewReadyCallback.onMapReady will get called once the Map is initialized and ready to be used.
            mMapView.setDelegate(this);
            mMapView.setOnMapReadyCallback(this);
            // Registers the radar layers with the map and subscribes this fragment to the map's
            // event bus; errors are ignored.
            LayerUtil.addRadars(mMapView);
            mMapView.getWSIMap().getEventBus().register(this);
        } catch (Exception e) {
        }

    }

    /**
     * The return type is inferred from the assignment target, so a view of the wrong class fails
     * with ClassCastException at the caller.
     */
    public static <E extends View> E viewById(final View view, final int viewID) {
        return view.findViewById(viewID);
    }

    private void setMapViewType(final WSIMapType mapType) {
        // Requires a non-null mMapView; calls made before the view is found or after it is
        // destroyed throw.
        mMapView.getWSIMap().setMapType(mapType);
    }

    /*to start looping for strom tracker and watch listner*/
    private void startLooping() {
        try {
            // In watch and tracker modes, looping starts only if the map object's tropical loop
            // flag is set; otherwise the display mode is left unchanged.
            if (mMapView.isReady()) {
                final WSIMap map = mMapView.getWSIMap();
                if (mapType.equalsIgnoreCase("watch-tropicsWatch")) {
                    if (((MapNode) watchObject).isTropicalLoop()) {
                        map.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
                    }
                } else if (mapType.equalsIgnoreCase("storm-tracker")) {
                    if (((TropicalMap) stormTrackerObject).isTropicalLoop()) {
                        map.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
                    }
                } else if (mapType.equalsIgnoreCase("local-radar") && mMapView.isReady()) {
                    boolean isWifi = LayerUtil.isWifi(context);
                    // Local radar caps the loop at 20 frames off Wi-Fi, passes 0 on Wi-Fi, limits
                    // the loop to the last hour (0 to 3,600,000 ms) and starts in STATIC mode.
                    int frameLimit = isWifi ? 0 : 20;
                    map.setFrameLimitForLooping(frameLimit);
                    map.setTimeLimitsForLooping(0, TimeUnit.HOURS.toMillis(1));
                    map.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the layer's node defines a zoom level. It hides the layer button without
     * freeing its space and moves the camera to the node's initial coordinates, for example zoom
     * 4.0 from the text "4.0".
     */
    private void setInitialCords() {
        MapNode map = radarlayer.getMap();
        ZoomLevel zoomLevels = map.getZoomLevel();
        if (zoomLevels != null) {
            floatingActionButton.setVisibility(View.INVISIBLE);
            String zoomLevel = String.valueOf(zoomLevels.getZoomLevel());
            if (!zoomLevel.equalsIgnoreCase("")) {
                WLatLng startPosition = new WLatLng(Double.parseDouble(map.getInitCords().getLat()),
                        Double.parseDouble(map.getInitCords().getLon()));
                mMapView.getWSIMap().moveCamera(WCameraPosition.newLatLngZoom(startPosition, Double.parseDouble(zoomLevel)));
            }
        }
    }

    /**
     * Clears all raster and overlay layers, activates the layer named "None" (case-insensitive, or
     * null if absent), stops looping and turns off every geo overlay. The next layer therefore
     * starts from an empty map; errors are logged.
     */
    private void ResetMapConfiguration() {
        final WSIMap map = mMapView.getWSIMap();
        try {
            map.clearRasterLayers();
            map.clearOverlayLayers();
            map.setActiveRasterLayer(convertLayerNameToWSIRasterLayer("None"), mMapView);
            map.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);

            final List<WSIMapGeoOverlay> overlays = map.getAllGeoOverlays();
            for (WSIMapGeoOverlay overlay : overlays) {
                overlay.turnOffOverlay(mMapView);
            }
        } catch (Exception e) {
            Log.d(TAG, "" + e.toString());
        }
    }

    private void setActiveLayers(RadarLayer radarlayer) {
        String layerID = "";
        Log.d(TAG, "changeLayerAndOverlay: drawing layer: " + radarlayer);
        // Local radar uses the node's layer key, or a fallback key when it is null, translated
        // through WeatherMappingConstant and then looked up by name.
        if (mapType.equalsIgnoreCase("local-radar")) {
            layerID = radarlayer.getMap().getLayer();
            layerID = layerID != null ? layerID : "wsi_LayerRadar";
            layerID = WeatherMappingConstant.getWeatherConfigValue(layerID);

            WSIMapRasterLayer layer = LayerUtil.findRasterLayer(mMapView, layerID);
            LayerUtil.setActiveRasterLayer(context, mMapView, layer);
            // The node's tropical transparency is applied to the layer just activated.
            setTransparencyOnMap(radarlayer, layer);

            Log.d(TAG, "changeLayerAndOverlay: drawing layer: " + radarlayer.getMap().getLayer() + ".... " + layer);
        } else if (mapType.equalsIgnoreCase("storm-tracker") || mapType.equalsIgnoreCase("watch-tropicsWatch")) {
            WSIMapRasterLayer layer = LayerUtil.findRasterLayer(mMapView, "RadarSmooth");
            LayerUtil.setActiveRasterLayer(context, mMapView, layer);
        }
    }

    private void setTransparencyOnMap(RadarLayer radarlayer, WSIMapRasterLayer layer) {
        if (radarlayer != null) {
            // The node's transparency value is passed to the SDK without conversion.
            int trans = radarlayer.getMap().getTropicalTransparency();
            mMapView.getWSIMap().setActiveRasterLayerTransparency(layer, trans);
        }
    }

    private void setActiveOverlays(RadarLayer radarlayer) {
        // Read for every mode, so radarlayer.getMap() must be non-null even in watch and tracker
        // modes, which take their overlays from other sources.
        List<String> overlays = radarlayer.getMap().getOverlays();
        String overlay = "";
        Log.d(TAG, "changeLayerAndOverlay: drawing overlay: " + mapType + "...." + overlays);
        // Each overlay key is translated through WeatherMappingConstant and turned on by name;
        // several overlays can be active at once.
        if (mapType.equalsIgnoreCase("watch-tropicsWatch")) {
            List<String> overlayList = ((MapNode) watchObject).getOverlays();
            if (overlayList != null) {
                if (overlayList.size() > 0) {
                    for (String overlayKey : overlayList) {
                        overlay = overlayKey;
                        overlay = WeatherMappingConstant.getWeatherConfigValue(overlay);

                        LayerUtil.setActiveOverlayByName(context, mMapView, overlay);
                    }
                }
            }
        } else if (mapType.equalsIgnoreCase("storm-tracker")) {
            List<String> overlayList = ((TropicalMap) stormTrackerObject).getTropicalOverlayList();
            if (overlayList != null) {
                if (overlayList.size() > 0) {
                    for (String overlayKey : overlayList) {
                        overlay = overlayKey;
                        overlay = WeatherMappingConstant.getWeatherConfigValue(overlay);
                        LayerUtil.setActiveOverlayByName(context, mMapView, overlay);
                    }
                }
            }
        } else {
            if (overlays != null) {
                if (overlays.size() > 0) {
                    for (String overlayKey : overlays) {

                        overlay = overlayKey;
                        overlay = WeatherMappingConstant.getWeatherConfigValue(overlay);

                        LayerUtil.setActiveOverlayByName(context, mMapView, overlay);
                        Log.d(TAG, "changeLayerAndOverlay: drawing overlay: " + overlay);
                    }
                }
            }
        }
    }

    /**
     * Returns the first layer whose name matches case-insensitively, or null.
     */
    private WSIMapRasterLayer convertLayerNameToWSIRasterLayer(String layerName) {
        List<WSIMapRasterLayer> layers = mMapView.getWSIMap().getAvailableRasterLayers();
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getName().equalsIgnoreCase(layerName)) {
                return layers.get(i);
            }
        }
        return null;
    }


    /**
     * The delegate callbacks from here to onTimeChanged have empty bodies; the fragment reacts
     * only to frame, loop-time and display-mode changes in the overrides above.
     */
    @Override
    public void onActiveRasterLayerChanged(WSIMapRasterLayer layer) {

    }

    @Override
    public void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode mode) {

    }

    @Override
    public void onActiveRasterLayerTilesUpdateFailed(String description) {

    }

    @Override
    public void onDataCompleted() {

    }

    @Override
    public void onDataFailed(String title) {

    }

    @Override
    public void onDataStartLoading() {

    }

    @Override
    public void onTimeChanged(String timeText, long timeMilli) {
    }

    @Override
    public void onDismissGeoCalloutView(View view, Object tag) {
        // Closing a callout empties the holder that onOpenGeoCalloutView and detailsUpdated fill.
        final FrameLayout frameLayout = calloutHolder;
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    @Override
    public View onOpenGeoCalloutView(WSIMapView mapView, WSIMapCalloutInfoList calloutInfoList, Object payload) {
        // Null or empty info lists open nothing.
        if (calloutInfoList != null) {
            try {
                if (!calloutInfoList.isEmpty()) {
                    final FrameLayout frameLayout = calloutHolder;
                    if (frameLayout != null) {
                        // Stored so detailsUpdated can rebuild the view from the same list.
                        this.calloutInfoList = calloutInfoList;
                        // Cancel any previous details
                        if (detailProvider != null) {
                            // Cancelling the previous fetch prevents an older callout's details
                            // from replacing the new one.
                            detailProvider.cancel();
                        }

                        // Initiate a details fetch
                        detailProvider = new WSIMapCalloutDetailProvider();
                        // This fragment is the listener, so detailsUpdated runs once the details
                        // arrive.
                        detailProvider.fetchDetailsFor(calloutInfoList, this);
                        timeZone = TimeZone.getDefault();

                        calloutView = new WSIMapGeoCalloutView(mMapView, calloutInfoList, timeZone);
                        if (calloutView.getChildCount() != 0) {
                            FrameLayout frameLayout1 = calloutHolder;
                            if (frameLayout1 != null) {
                                // The view is placed in the holder itself and calloutView is
                                // cleared before the return, so the SDK receives null and the
                                // callout exists only inside the holder.
                                frameLayout1.addView(calloutView);
                                calloutView = null;
                            }
                            return calloutView;
                        }
                    }
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    @Override
    public void onGeoOverlayUpdated(WSIMapGeoOverlay updatedOverlay) {

    }

    @Override
    public void onGeoOverlayUpdateFailed(WSIMapGeoOverlay overlay) {

    }

    private void getUiComponents(final View inflatedView) {
        calloutHolder = viewById(inflatedView, R.id.map_fragment_geo_callout_holder);
    }


    /**
     * Re-centres the camera by mode at that mode's zoom, without the START_ZOOM cap used in
     * restoreMapViewState; for example, storm-tracker moves to the tropical coordinates at 2.5.
     */
    public void setCurrentLocationFromSetting(Location currentLocation) {
        if (mMapView != null) {
            WLatLng startPosition;
            if (mapType.equalsIgnoreCase("watch-tropicsWatch")) {
                MAP_ZOOM = Double.parseDouble(WATCH_ZOOM_LEVEL);
                startPosition = new WLatLng(mWatchLat, mWatchLong);
            } else if (mapType.equalsIgnoreCase("storm-tracker")) {
                MAP_ZOOM = Double.parseDouble(TROPICAL_ZOOM_LEVEL);
                startPosition = new WLatLng(mTropicalLat, mTropicalLong);
            } else {
                //local radar
                MAP_ZOOM = Double.parseDouble(LOCAL_RADAR_ZOOM_LEVEL);

                // Only local radar uses the passed location, falling back to the configured
                // default, and only this branch updates START_POS.
                if (currentLocation != null) {

                    startPosition = new WLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                } else {
                    startPosition = new WLatLng(mDefaultLat, mDefaultLong);
                }

                START_POS = startPosition;
            }

            mMapView.getWSIMap().moveCamera(WCameraPosition.newLatLngZoom(new WLatLng(startPosition.getLatitude(), startPosition.getLongitude()), MAP_ZOOM));
        }
    }

    /**
     * Moves the camera to the device location when providers are on and a fix exists;
     * moveCameraToCurrentLocation does nothing outside local radar.
     */
    private void initMapLocation() {
        final Activity activity = getActivity();
        boolean isLocationProviderAvailable = HurricaneUtility.isLocationProvidersAvailable(activity);
        if (isLocationProviderAvailable) {
            try {

                Location activityCurrentLocation = mCustomLocationManager.getLocation();
                if (activityCurrentLocation != null) {
                    moveCameraToCurrentLocation(activityCurrentLocation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void moveCameraToCurrentLocation(Location currentLocation) {
        if (mapType.equalsIgnoreCase("local-radar")) {
            try {
                if (mMapView != null) {

                    WLatLng startPosition = new WLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    // Local radar zoom 10.5 is applied here.
                    mMapView.getWSIMap().moveCamera(WCameraPosition.newLatLngZoom(new WLatLng(startPosition.getLatitude(), startPosition.getLongitude()),
                            Double.parseDouble(LOCAL_RADAR_ZOOM_LEVEL)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public WSIMapView getWsiMapView() {
        return mMapView;
    }

    /**
     * Acts as a toggle: a showing dialog is dismissed and dropped, otherwise a new bottom dialog
     * is built.
     */
    private void showRadarLayers() {
        if (dialogPlus != null && dialogPlus.isShowing()) {
            dialogPlus.dismiss();
            dialogPlus = null;
        } else {
            // The adapter starts with the current layer's position selected and reports choices
            // back through onRadarLayerChanged.
            final RadarLayerAdapter adapter = new RadarLayerAdapter(context, getPositionOfLayer(radarlayer.getTitle()), this);
            dialogPlus = DialogPlus.newDialog(getContext())
                    .setAdapter(adapter)
                    .setExpanded(false)
                    .setCancelable(true)
                    .setGravity(Gravity.BOTTOM)
                    .setMargin(170, 0, 170, 0)
                    .setOnItemClickListener(adapter)
                    .setOnClickListener(adapter)
                    .setHeader(R.layout.radar_list_header)
                    .create();
            dialogPlus.show();
        }
    }

    /**
     * Returns the last index whose title equals layerName, or 0 when the list is null or nothing
     * matches. For example, titles [A, B, A] with "A" give 2, and "C" gives 0.
     */
    private int getPositionOfLayer(String layerName) {
        List<RadarLayer> layers = hurricanesConfiguration.getRadarLayers();
        int position = 0;
        if (layers != null) {
            for (int pos = 0; pos < layers.size(); pos++) {
                if (TextUtils.equals(layers.get(pos).getTitle(), layerName)) {
                    position = pos;
                }
            }
        }
        return position;
    }

    private void showLayerControls() {
        showRadarLayers();
    }

    @Override
    public void onRadarLayerChanged(RadarLayer layer) {
        // Puts the scrubber into its enabled look with the pause button visible;
        // setLoopingAndPastFutureMOde may gray it out again for layers that do not loop.
        pause.setVisibility(View.VISIBLE);
        play.setVisibility(View.GONE);
        pause.setClickable(true);
        play.setClickable(true);
        seekBar.setEnabled(true);

        // setMinHeight and setMaxHeight exist only from API 29, so older versions keep the
        // drawable's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            seekBar.setMaxHeight(10);
            seekBar.setMinHeight(10);
        }
        // Margins are raw pixel values.
        setMargins(seekBar, 0, 15, 5, 15);
        seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.seekbar_thumbnail));
        left_layout.setBackground(ContextCompat.getDrawable(context, R.drawable.layer_scrubbar_play_pause_background));
        tvProgress.setTextColor(context.getColor(R.color.white));
        tvStartTime.setTextColor(context.getColor(R.color.white));
        tvEndTime.setTextColor(context.getColor(R.color.white));
        changeLayerAndOverlay(layer);

    }

    private void setMargins(View view, int left, int top, int right, int bottom) {
        // Applies the margins only when the layout params support them; otherwise the view is left
        // unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public void changeLayerAndOverlay(RadarLayer selectedLayer) {
        try {
            radarlayer = selectedLayer;
            String title = radarlayer.getTitle();
            // Titles containing "Default" are cut at the first space, for example "Radar Default"
            // becomes "Radar"; storm-tracker always shows the tracker title instead.
            title = title.contains("Default") ? title.substring(0, title.indexOf(" ")) : title;
            if (header != null) {
                if (Objects.equals(mapType, "storm-tracker")) {
                    header.setText(getString(R.string.tracker));
                } else {
                    header.setText(title);
                }
            }
            // The reset must come first so the previous layer's overlays and loop do not remain;
            // setInitialCords runs last so its camera move follows the new layer. An exception in
            // any step skips the steps after it.
            ResetMapConfiguration();
            setActiveLayers(radarlayer);
            setActiveOverlays(radarlayer);
            showActiveLegend(radarlayer);
            setLoopingAndPastFutureMOde(radarlayer);
            setInitialCords();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setLoopingAndPastFutureMOde(RadarLayer radarlayer) {
        if (mapType.equals("local-radar")) {
            final boolean tropicalLoop = radarlayer.getMap().isTropicalLoop();
            // The looping limit is a two-element window from LayerUtil chosen by layer title and
            // passed to setTimeLimitsForLooping.
            final long[] loopingLimit = LayerUtil.getLoopingLimit(radarlayer.getTitle());
            final boolean isFutureLoop = radarlayer.getMap().isFutureLoop();
            // For a future loop, startLooping first sets local-radar defaults, which this block
            // then replaces with the layer's own limits and LOOPING mode.
            if (isFutureLoop) {
                startLooping();
                setPastFutureMode(false, isFutureLoop);
                mMapView.getWSIMap().setTimeLimitsForLooping(loopingLimit[0], loopingLimit[1]);
                mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
            } else {
                if (radarlayer.getMap().isTropicalLoop()) {
                    startLooping();
                }
                // A layer without a tropical loop gets a disabled, grayed scrubber with inert play
                // and pause buttons.
                if (!tropicalLoop) {
                    seekBar.setProgress(0);
                    seekBar.setEnabled(false);

                    tvProgress.setTextColor(context.getColor(R.color.nav_bar_bg_color));
                    tvStartTime.setTextColor(context.getColor(R.color.nav_bar_bg_color));
                    tvEndTime.setTextColor(context.getColor(R.color.nav_bar_bg_color));
                    seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.seekbar_thumb));
                    left_layout.setBackground(ContextCompat.getDrawable(context, R.drawable.layer_scrubbar_play_pause_gray_color));
                    play.setVisibility(View.VISIBLE);
                    pause.setVisibility(View.GONE);
                    pause.setClickable(false);
                    play.setClickable(false);
                }
                // A window of 0 to 0 also hides the loop layout.
                if (loopingLimit[0] == 0 && loopingLimit[1] == 0) {
                    seekBar.setProgress(0);
                    seekBar.setEnabled(false);
                    tvProgress.setTextColor(context.getColor(R.color.nav_bar_bg_color));
                    tvStartTime.setTextColor(context.getColor(R.color.nav_bar_bg_color));
                    tvEndTime.setTextColor(context.getColor(R.color.nav_bar_bg_color));

                    seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.seekbar_thumb));
                    left_layout.setBackground(ContextCompat.getDrawable(context, R.drawable.layer_scrubbar_play_pause_gray_color));
                    mapLoopLayout.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    pause.setVisibility(View.GONE);
                    pause.setClickable(false);
                    play.setClickable(false);
                }
                // This call sets FUTURE, and the following branch immediately replaces it with
                // PAST_FUTURE for titles starting "Precipitation" or PAST otherwise.
                setPastFutureMode(false, isFutureLoop);
                if (radarlayer.getTitle().startsWith("Precipitation")) {
                    setPastFutureMode(true, true);
                } else {
                    setPastFutureMode(true, false);
                }
                mMapView.getWSIMap().setTimeLimitsForLooping(loopingLimit[0], loopingLimit[1]);
                // Tropical loop layers animate; all others stay on a single frame.
                mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(tropicalLoop ? WSIMapRasterLayerDataDisplayMode.LOOPING : WSIMapRasterLayerDataDisplayMode.STATIC);
            }
        } else {
            // Tracker and watch modes loop according to their own map object's flag.
            startLooping();
        }
    }

    /**
     * Truth table: true and true give PAST_FUTURE, true and false give PAST, and any false first
     * argument gives FUTURE.
     */
    private void setPastFutureMode(boolean past, boolean future) {
        final WSIMapRasterLayerTimeDisplayMode mode = past && future ? WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE
                : past ? WSIMapRasterLayerTimeDisplayMode.PAST
                : WSIMapRasterLayerTimeDisplayMode.FUTURE;
        setActiveRasterLayerTimeDisplayMode(mode);
    }

    /**
     * Updates the time display mode only if it differs from the current one.
     */
    private void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode mode) {
        // A mode requested before the map is ready is dropped.
        if (mMapView.isReady()) {
            if (!mMapView.getWSIMap().getActiveRasterLayerTimeDisplayMode().equals(mode)) {
                mMapView.getWSIMap().setActiveRasterLayerTimeDisplayMode(mode);
            }
        }
    }

    private void showActiveLegend(final RadarLayer selectedLayer) {

        // The legend appears only in local radar mode; a null selected layer leaves its visibility
        // as it was.
        if (mapType.equals("local-radar")) {
            if (selectedLayer != null) {
                String legendName = selectedLayer.getMap().getLegendName();
                Log.d(TAG, "showActiveLegend: " + legendName);

                if (legendName != null) {
                    legendLayout.setVisibility(View.VISIBLE);
                    currentLayerLegend.setVisibility(View.VISIBLE);
                    // getImageID turns the legend name into a drawable ID.
                    currentLayerLegend.setBackgroundResource(getImageID(legendName));
                } else {
                    legendLayout.setVisibility(View.GONE);
                    currentLayerLegend.setVisibility(View.GONE);
                }
            }
        } else {
            legendLayout.setVisibility(View.GONE);
            currentLayerLegend.setVisibility(View.GONE);
        }
    }

    private int getImageID(String legendName) {
        try {
            Map<String, Integer> legendMap = new HashMap<>();
            legendMap.put("legend_radar", R.drawable.legend_radar);
            legendMap.put("legend_snow", R.drawable.legend_snow);
            legendMap.put("legend_temperature", R.drawable.legend_temperature);
            legendMap.put("legend_roadWeather", R.drawable.legend_roadweather);
            legendMap.put("legend_windSpeed", R.drawable.legend_windspeed);
            legendMap.put("legend_traffic", R.drawable.legend_traffic);
            // Keeps the part before the first dot, so "legend_radar.png" becomes "legend_radar".
            // An unknown name makes get return null, whose unboxing throws, and the catch returns
            // the radar legend.
            legendName = legendName.split(Pattern.quote("."))[0];
            return legendMap.get(legendName);
        } catch (Exception e) {
            e.printStackTrace();
            return R.drawable.legend_radar;
        }
    }

    public void checkNetworkLocation() {
        try {
            boolean isLocationProviderAvailable = HurricaneUtility.isLocationProvidersAvailable(context);

            if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                HurricanesConfiguration.getInstance().getGaTracker().logScreen("Live Map");
            }

            String[] permissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
            boolean isAllPermissionGranted = HurricaneUtility.isPermissionGranted(context, permissions);
            // The GPS dialog appears only when providers are off, the presenter still allows it,
            // the mode is not storm-tracker, and fine location is granted.
            if (!isLocationProviderAvailable && mPresenter.isLocationDialogToBeShown()) {
                if (!mapType.equalsIgnoreCase("storm-tracker") && isAllPermissionGranted) { // Tropical
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomAppCompatAlertDialogStyle);
                    alertDialogBuilder.setTitle(R.string.enable_gps_title)
                            .setMessage(getResources().getString(R.string.enable_gps_dialog))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    enableLocationSettings();


                                    if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                                        HurricanesConfiguration.getInstance().getGaTracker().logEvent("GPS Shared", "Allowed", null, 0L);
                                    }
                                    Log.v("BelnoTra", "Analytics sendEvent : eventCategory = GPS Shared , eventAction = Allowed");
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.cancel();

                                    if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                                        HurricanesConfiguration.getInstance().getGaTracker().logEvent("GPS Shared", "Rejected", null, 0L);
                                    }
                                    Log.v("BelnoTra", "Analytics sendEvent : eventCategory = GPS Shared , eventAction = Rejected");

                                }
                            }).show();
                    // The presenter flag is cleared after showing, so later views skip the dialog
                    // until the presenter allows it again.
                    mPresenter.setLocationDialogToBeShown(false);
                }
            }

            //Initialize the landing request time interval to 5 mins and app minimized flag to false;
            //Reset landing time interval to 5 mins for fresh data, make minimized flag to false
            Presenter presenter = Presenter.getInstance(context);
            presenter.setAppMinimized(false);
            presenter.setAppMinimizedAt(System.currentTimeMillis());
            // 5 * 60 * 1000 = 300,000 ms, the five minutes named in the comment above.
            presenter.setLandingRequestMinTimeInterval(5 * 60 * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void enableLocationSettings() {
        // Opens the system screen where location providers are switched on.
        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(settingsIntent);
    }
}
