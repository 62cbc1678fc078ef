/*
 * Shows one weather map, chosen by the "mapType" argument ("storm-tracker", "watch-tropicsWatch"
 * or "local-radar"), above an HTML text block in a scroll view. onCreateView reads the arguments,
 * parses the map centers, inflates the layout and starts the map view. The map library later calls
 * onMapReady, which stores mWSIMap and points location-aware overlays at the map's center. It then
 * clears the old layer and overlays and applies the layer, overlays, transparency and looping from
 * the argument object. Camera moves wait in global layout listeners until the map view has a size,
 * and removeListenersIfRequired decides when those listeners detach. Lifecycle callbacks are
 * passed on to the map view while it is non-null.
 */
package com.belnotra.androidhurricanesapp.common;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.MaxMap;
import com.belnotra.androidhurricanesapp.model.response.MapNode;
import com.belnotra.androidhurricanesapp.model.response.TropicalMap;
import com.belnotra.androidhurricanesapp.presenter.location.CustomLocationManager;
import com.belnotra.appconfig.main.AppConfiguration;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapGeoOverlay;
import com.belronor.android.framework.map.WSIMapGeoOverlayCategory;
import com.belronor.android.framework.map.WSIMapRasterLayer;
import com.belronor.android.framework.map.WSIMapRasterLayerDataDisplayMode;
import com.belronor.android.framework.map.WSIMapRasterLayerTimeDisplayMode;
import com.belronor.android.framework.map.WSIMapType;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.WSIMapViewDelegate;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.List;

/**
 * Serves as both the map view's delegate and its ready callback. Of the delegate callbacks, only
 * onShowGeoCalloutView does any work.
 */
public class WSIMapFragment extends Fragment implements WSIMapViewDelegate, OnMapReadyCallback {
    private static final String TAG = WSIMapFragment.class.getSimpleName();
    /**
     * Request code passed to showErrorDialogFragment, so the activity can tell which result came
     * from the Play Services error dialog.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1972;
    /**
     * Passed with the monitoring point to every overlay that reports hasLocation in onMapReady.
     */
    private static final double RADIUS = 80.56;
    /**
     * On tablets a camera listener detaches only once treeObserverRequestCounter is greater than
     * this, which is the fourth counted layout callback.
     */
    private static final int MAX_REQUEST_COUNT = 3;
    /**
     * Null until initMap runs. It is set back to null when Play Services is unavailable and in
     * onDestroyView, so every lifecycle forward checks it first.
     */
    private WSIMapView mMapView;
    /**
     * Assigned only in onMapReady. Every method that configures layers, overlays or the camera
     * dereferences it.
     */
    private WSIMap mWSIMap;
    private FrameLayout frameLayoutMapContainer;
    private HurricanesConfiguration mHurricanesConfiguration;
    private ScrollView scrollView;
    /**
     * HTML shown in the WebView under the map. A null or empty value hides the WebView.
     */
    private String nodeText;
    /**
     * Compared case-insensitively in every branch. A null value (for example from an empty
     * argument bundle) throws NullPointerException in initHurricaneConfiguration.
     */
    private String mapType;
    /**
     * stormTrackerObject and watchObject both come from the "TROPICAL_OBJ" entry. mapType decides
     * whether that value is cast to TropicalMap or MapNode.
     */
    private Object stormTrackerObject;
    private Object localRadarObject = null;
    private Object watchObject = null;
    private double mTropicalLat;
    private double mTropicalLong;
    private double mWatchLat;
    private double mWatchLong;
    private double mDefaultLat;
    private double mDefaultLong;
    /**
     * Fallback zoom strings, used when the model's zoom level is null. animateCamera parses them
     * with Float.parseFloat, so they must stay numeric.
     */
    private String LOCAL_RADAR_ZOOM_LEVEL = "10.5";
    private String TROPICAL_ZOOM_LEVEL = "2.2";
    private String WATCH_ZOOM_LEVEL = "3.7";
    private boolean isHidden = false;
    /**
     * True from view creation or onResume until onPause, onStop or onDestroyView. It is exposed
     * through isVisibleToUser().
     */
    private boolean isVisibleToUser = false;
    /**
     * Shared by every camera layout listener and reset to 0 only when a tablet listener detaches.
     * A count left by one listener therefore shortens the wait for the next.
     */
    private int treeObserverRequestCounter = 0;

    private CustomLocationManager mCustomLocationManager;

    protected AppConfiguration appConfig;

    /**
     * Returns the fragment with an empty bundle. Callers must put "mapType", "nodeText" and the
     * matching serializable object into getArguments() before onCreate, because onCreate and
     * onCreateView read them unchecked.
     */
    public static WSIMapFragment newInstance() {
        Bundle args = new Bundle();
        WSIMapFragment fragment = new WSIMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The configuration is fetched from the context before super.onAttach runs.
        appConfig = AppConfiguration.getInstance(context);
        super.onAttach(context);
    }

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        mapType = bundle.getString("mapType");
        nodeText = bundle.getString("nodeText");
        stormTrackerObject = bundle.getSerializable("TROPICAL_OBJ");
        localRadarObject = bundle.getSerializable("LOCAL_RADAR_OBJ");
        watchObject = bundle.getSerializable("TROPICAL_OBJ");

        // Placeholder returned if inflation or map setup throws inside the try below.
        View rootView = new View(getActivity());
        mHurricanesConfiguration = HurricanesConfiguration.getInstance();
        // Runs outside the try, so a bad cast or an unparsable coordinate escapes onCreateView.
        // Double.parseDouble throws NumberFormatException on text and NullPointerException on
        // null.
        initHurricaneConfiguration();
        try {
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
            isVisibleToUser = true;
            // Detaches the inflated view from any parent before it is returned as this fragment's
            // root.
            if (rootView != null)
                if (rootView.getParent() != null)
                    ((ViewGroup) rootView.getParent()).removeView(rootView);

            // Enabled here and disabled in onDestroyView. initMapLocation later asks it for the
            // device location.
            mCustomLocationManager = new CustomLocationManager(getActivity());
            mCustomLocationManager.enable();
            initMap(savedInstanceState, rootView);

            // The field listener is registered on every created view and removed again in
            // onDestroyView.
            rootView.getViewTreeObserver().
                    addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the try failed. It relies on scrollView and frameLayoutMapContainer, which
        // initMap assigns.
        setMapContainerHeight();
        return rootView;
    }

    private void initHurricaneConfiguration() {
        // Coordinates arrive as strings. For example, lat "25.7" and lon "-80.2" become 25.7 and
        // -80.2, the storm tracker center used by defaultLocationOnMap and onMapReady.
        if (mapType.equalsIgnoreCase("storm-tracker")) {
            mTropicalLat = Double.parseDouble(((TropicalMap) stormTrackerObject).getTropicalCords().getLat());
            mTropicalLong = Double.parseDouble(((TropicalMap) stormTrackerObject).getTropicalCords().getLon());
        }
        if (mapType.equalsIgnoreCase("watch-tropicsWatch")) {
            mWatchLat = Double.parseDouble(((MapNode) watchObject).getInitCords().getLat());
            mWatchLong = Double.parseDouble(((MapNode) watchObject).getInitCords().getLon());
        }
        // default center of map
        mDefaultLat = Double.valueOf(mHurricanesConfiguration.getmDefaultLat());
        mDefaultLong = Double.valueOf(mHurricanesConfiguration.getmDefaultLong());
    }

    /**
     * mWSIMap is assigned only in onMapReady, so this and every other method that touches it
     * must not run before the map is ready.
     */
    public void setConfiguration() {
        // The layer is chosen before transparency and looping, which are set through the
        // active-raster-layer calls.
        setActiveLayer();
        showActiveOverlay();
        setTransparencyOnMap();
        setLooping();
    }

    private void setActiveLayer() {
        // Any mapType other than the two named ones is treated as local radar, so localRadarObject
        // must then be a TropicalMap.
        if (mapType.equalsIgnoreCase("watch-tropicsWatch"))
            showActiveLayer(((MapNode) watchObject).getLayer());
        else if (mapType.equalsIgnoreCase("storm-tracker"))
            showActiveLayer(((TropicalMap) stormTrackerObject).getTropicalLayer());
        else
            showActiveLayer(((TropicalMap) localRadarObject).getTropicalLayer());
    }

    /**
     * Only switches to LOOPING. ResetMapConfiguration sets STATIC beforehand, so a model whose
     * loop flag is false stays static. An unknown mapType leaves the mode unchanged.
     */
    private void setLooping() {
        if (mapType.equalsIgnoreCase("watch-tropicsWatch")) {
            if (((MapNode) watchObject).isTropicalLoop()) {
                mWSIMap.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
            }
        } else if (mapType.equalsIgnoreCase("storm-tracker")) {
            if (((TropicalMap) stormTrackerObject).isTropicalLoop()) {
                mWSIMap.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
            }
        } else if (mapType.equalsIgnoreCase("local-radar")) {
            if (((TropicalMap) localRadarObject).isTropicalLoop()) {
                mWSIMap.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reads the same key again and overwrites this value.
        nodeText = getArguments().getString("nodeText");
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        try {
            // Null when the view was never created or when Play Services failed in initMap.
            if (mMapView != null) {
                mMapView.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMapLocation() {
        // When no provider is available nothing happens here. onMapReady has already called
        // setDefaultZoomLevelIfNecessary, which uses the default center in that case.
        if (HurricaneUtility.isLocationProvidersAvailable(getActivity())) {
            // get location

            try {
                Location location = mCustomLocationManager.getLocation();
                if (location != null) {
                    moveCameraToCurrentLocation(location);
                } else {
                    // With providers on but no fix yet, the camera falls back to the default
                    // center.
                    defaultLocationOnMap();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void animateCamera() {
        // Takes the zoom from the model and falls back to the matching constant when it is null.
        // For example, a storm tracker with no zoom gives "2.2", which parses to 2.2f.
        String zoomLevel;
        if (mapType.equalsIgnoreCase("watch-tropicsWatch")) {
            zoomLevel = ((MapNode) watchObject).getZoomLevel().getZoomLevel();
            if (zoomLevel == null)
                zoomLevel = WATCH_ZOOM_LEVEL;
        } else if (mapType.equalsIgnoreCase("storm-tracker")) {
            zoomLevel = ((TropicalMap) stormTrackerObject).getTropicalZoom().getZoomLevel();
            if (zoomLevel == null)
                zoomLevel = TROPICAL_ZOOM_LEVEL;
        } else {
            zoomLevel = ((TropicalMap) localRadarObject).getTropicalZoom().getZoomLevel();
            if (zoomLevel == null)
                zoomLevel = LOCAL_RADAR_ZOOM_LEVEL;
        }
        // zoomTo keeps the current center and changes only the zoom, animating over 1500 ms.
        // Callers therefore move the camera first and zoom second.
        mWSIMap.animateCamera(
                CameraUpdateFactory.zoomTo(Float.parseFloat(zoomLevel)), 1500, null);
    }

    public void moveCameraToCurrentLocation(final Location currentLocation) {
        // Only local radar reacts. For other map kinds the location is ignored and the per-kind
        // center is used.
        if (mapType.equalsIgnoreCase("local-radar")) {
            try {
                // The move waits for a layout pass on the map view, so the camera is positioned
                // once the view has been laid out.
                mMapView.getViewTreeObserver().
                        addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                treeObserverRequestCounter++;
                                LatLng latLon = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                                // The marker is removed immediately after being added, so nothing
                                // stays on the map.
                                mWSIMap.addMarker(new MarkerOptions()
                                        .position(latLon)
                                        .draggable(true)).remove();
                                CameraUpdate moveLatLng = CameraUpdateFactory.newLatLng(latLon);
                                mWSIMap.moveCamera(moveLatLng);
                                animateCamera();

                                // On phones the listener detaches after its first run. On tablets
                                // it repeats the move and zoom on later layouts until the shared
                                // counter passes MAX_REQUEST_COUNT.
                                removeListenersIfRequired(this);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike moveCameraToCurrentLocation, this moves right away, ignores mapType and does not wait
     * for layout. It needs mWSIMap set, so it may only be called after onMapReady.
     */
    public void setCurrentLocationFromSetting(Location location) {
        LatLng latLon = new LatLng(location.getLatitude(), location.getLongitude());
        mWSIMap.addMarker(new MarkerOptions()
                .position(latLon)
                .draggable(true)).remove();

        CameraUpdate moveLatLng = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));

        mWSIMap.moveCamera(moveLatLng);
        animateCamera();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        isVisibleToUser = true;
        super.onResume();
        try {
            if (mMapView != null) {
                mMapView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void showActiveLayer(String activeLayer) {
        // The configured name is mapped through WeatherMappingConstant.getWeatherConfigValue to
        // the library's layer name. If no available layer matches, the active layer is set to
        // null.
        WSIMapRasterLayer rasterLayer = getActiveLayerTypeFromName(WeatherMappingConstant.getWeatherConfigValue(activeLayer));
        // set the active raster layer
        if (rasterLayer != null) {
            mWSIMap.setActiveRasterLayer(rasterLayer);
        } else {
            mWSIMap.setActiveRasterLayer(null);
        }

    }

    /**
     * Turns on each overlay named by the model and silently skips names with no match. Nothing is
     * turned off here, because ResetMapConfiguration does that first.
     */
    public void showActiveOverlay() {
        List<String> arrOverlayNames = null;
        if (mapType.equalsIgnoreCase("watch-tropicsWatch")) {
            arrOverlayNames = ((MapNode) watchObject).getOverlays();
        } else if (mapType.equalsIgnoreCase("local-radar")) {
            arrOverlayNames = ((TropicalMap) localRadarObject).getTropicalOverlayList();
        } else {
            arrOverlayNames = ((TropicalMap) stormTrackerObject).getTropicalOverlayList();
        }


        if (arrOverlayNames != null) {
            for (int i = 0; i < arrOverlayNames.size(); i++) {
                // Overlay names pass through the same WeatherMappingConstant mapping as layer
                // names before matching.
                WSIMapGeoOverlay geoOverlay = getActiveOverlayTypeFromName(WeatherMappingConstant.getWeatherConfigValue(arrOverlayNames.get(i)));
                if (geoOverlay != null) {
                    geoOverlay.turnOnOverlay();
                }
            }
        }
    }

    private void setTransparencyOnMap() {
        // Stays 0 for an unknown mapType.
        int transparency = 0;
        if (mapType.equalsIgnoreCase("watch-tropicsWatch"))
            transparency = ((MapNode) watchObject).getTropicalTransparency();
        else if (mapType.equalsIgnoreCase("storm-tracker"))
            transparency = ((TropicalMap) stormTrackerObject).getTropicalTransparency();
        else if (mapType.equalsIgnoreCase("local-radar"))
            transparency = ((TropicalMap) localRadarObject).getTropicalTransparency();

        // set the active layer transparency
        mWSIMap.setActiveRasterLayerTransparency(transparency);

    }

    /**
     * Linear, case-insensitive scan. When several layers share a name the last one wins, and the
     * result is null when none match.
     */
    private WSIMapRasterLayer getActiveLayerTypeFromName(String layerName) {
        WSIMapRasterLayer activeLayer = null;

        for (WSIMapRasterLayer rasterLayer : mWSIMap.getAvailableRasterLayers()) {
            if (rasterLayer.getName().equalsIgnoreCase(layerName)) {
                activeLayer = rasterLayer;
            }
        }

        return activeLayer;
    }

    private WSIMapGeoOverlay getActiveOverlayTypeFromName(String overlayName) {
        WSIMapGeoOverlay activeOverlay = null;
        for (WSIMapGeoOverlay overlay : mWSIMap.getAvailableGeoOverlays()) {
            if (overlay.getName().equalsIgnoreCase(overlayName)) {
                activeOverlay = overlay;
            }
        }
        return activeOverlay;
    }

    /**
     * Same last-match, case-insensitive rule as the layer and overlay lookups, applied to one
     * overlay's categories.
     */
    private WSIMapGeoOverlayCategory getActiveCategoryTypeFromName(String overlayCategory, WSIMapGeoOverlay geoOverlay) {
        WSIMapGeoOverlayCategory activeCategory = null;
        for (WSIMapGeoOverlayCategory category : geoOverlay.getCategories()) {
            if (category.getName().equalsIgnoreCase(overlayCategory)) {
                activeCategory = category;
            }
        }
        return activeCategory;
    }


    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // The visibility flag is cleared before the map view is paused.
        isVisibleToUser = false;
        super.onPause();
        try {
            if (mMapView != null) {
                mMapView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        isVisibleToUser = false;
        super.onStop();
        try {
            if (mMapView != null) {
                mMapView.onStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        isVisibleToUser = false;
        try {
            // getView() is still non-null here because super.onDestroyView runs last. An exception
            // anywhere in this block skips the remaining steps.
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(
                    mOnGlobalLayoutListener);
            if (mMapView != null) {
                // The delegate is cleared before onDestroy, so the destroyed view holds no
                // delegate reference to this fragment.
                mMapView.setDelegate(null);
                mMapView.onDestroy();
                mMapView = null;
            }
            // Enabled in onCreateView; the next view creation makes and enables a new one.
            mCustomLocationManager.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called after the catch, so it runs even when cleanup throws.
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mMapView != null) {
                // Forwarded only while a live map view exists.
                mMapView.onLowMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /* Initialize WSIMap View */
    private void initMap(Bundle savedInstanceState, View rootView) {
        Log.d(TAG, "initWSIMapView");
        // obtain a reference to the WSIMapView object
        mMapView = rootView.findViewById(R.id.map_view);
        frameLayoutMapContainer = rootView.findViewById(R.id.wsi_map_container);
        WebView myWebView = rootView.findViewById(R.id.webView);

        // Called before any content is loaded into the WebView.
        HurricaneUtility.setLayerType(myWebView);

        String filename = "HTMLstyling.css";
        String htmlData = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + filename + "\" />" + nodeText;
        if (nodeText == null || nodeText.equalsIgnoreCase("")) {
            myWebView.setVisibility(View.GONE);
        }

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", null);
        this.scrollView = rootView.findViewById(R.id.parentScrollView);
        TextView textView = rootView.findViewById(R.id.tv);
        // requestDisallowInterceptTouchEvent stops the ScrollView from taking over the gesture.
        // Returning false lets the TextView still handle the event itself.
        textView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        // Resource IDs are the defaults. They are replaced only when the shared MaxMap supplies
        // both a member ID and a map ID.
        String memberId = getString(R.string.wsi_member_id);
        String mapId = getString(R.string.wsi_map_id);

        MaxMap maxMap = mHurricanesConfiguration.getMaxMap();
        if (maxMap != null && maxMap.getMemberId() != null && maxMap.getMapId() != null) {
            memberId = maxMap.getMemberId();
            mapId = maxMap.getMapId();
        }

        try {
            // Credentials, delegate and ready callback are all set before onCreate starts the
            // view.
            mMapView.setMemberIdAndMapId(memberId, mapId);
            mMapView.setDelegate(this);
            mMapView.setOnMapReadyCallback(this);
            mMapView.onCreate(savedInstanceState);
        } catch (GooglePlayServicesNotAvailableException gpsne) {
            Log.e(TAG, "initWSIMapView :: Google Play Services error", gpsne);

            // display the error dialog
            handleGooglePlayServicesError(gpsne.errorCode);

            // indicate to the rest of the code that the map failed to load
            mMapView = null;
        }
    }


    /**
     * Sizes the map container to the screen height minus 75 px minus the ad and branding heights.
     * For example, 1920 − 75 = 1845, and with an ad of 150 and branding of 100 the height is 1595.
     */
    private void setMapContainerHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point sizeDisplay = new Point();
        display.getSize(sizeDisplay);
        final int displayHeight = sizeDisplay.y - 75;
        // Posted to the scroll view, so the layout params are applied on the UI thread after the
        // current work finishes.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int height = displayHeight -
                        (mHurricanesConfiguration.getAdLayoutHeight() +
                                mHurricanesConfiguration.getBrandingBarHeight());
                LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                frameLayoutMapContainer.setLayoutParams(frameParams);
            }
        });
    }

    /**
     * Because && binds tighter than ||, the mMapView check only guards the no-provider case. Storm
     * tracker and tropical watch always take their own center here, while local radar with
     * providers on is left to initMapLocation.
     */
    private void setDefaultZoomLevelIfNecessary() {
        // we must set our default location if user doesn't enable location service
        // or the map shows a storm tracker or tropical watch
        if (mMapView != null && !HurricaneUtility.isLocationProvidersAvailable(getActivity())
                || mapType.equalsIgnoreCase("storm-tracker")
                || mapType.equalsIgnoreCase("watch-tropicsWatch")) {
            defaultLocationOnMap();
        }
    }

    /**
     * Returns unless the fragment is not hidden and isHidden is true. Only then does it clear the
     * flag and apply the default center.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (isHidden() || !isHidden) {
                return;
            }
            isHidden = false;
            setDefaultZoomLevelIfNecessary();
        }
    };

    /**
     * Each layout callback counts toward the shared counter. Once the view has a size, it moves to
     * the per-kind center and zooms; a watch map, for example, goes to (mWatchLat, mWatchLong).
     */
    private void defaultLocationOnMap() {
        // Default is set specific to fragment was opened
        mMapView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        try {
                            // Observers fires until map height does
                            // not become equal to actual map height that is needed to find valid zoom level
                            treeObserverRequestCounter++;

                            // The early return keeps the listener registered, so it retries on the
                            // next layout pass. These zero-size passes still raise the counter.
                            if (mMapView.getHeight() <= 0 || mMapView.getWidth() <= 0) {
                                return;
                            }

                            CameraUpdate moveLatLng;

                            if (mapType.equalsIgnoreCase("watch-tropicsWatch"))
                                moveLatLng = CameraUpdateFactory.newLatLng(new LatLng(mWatchLat, mWatchLong));
                            else if (mapType.equalsIgnoreCase("storm-tracker"))
                                moveLatLng = CameraUpdateFactory.newLatLng(new LatLng(mTropicalLat, mTropicalLong));
                            else
                                moveLatLng = CameraUpdateFactory.newLatLng(new LatLng(mDefaultLat, mDefaultLong));

                            mWSIMap.moveCamera(moveLatLng);
                            animateCamera();

                            // The same detach rule as the current-location listener applies here.
                            removeListenersIfRequired(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Removes the given layout listener: on phones right away, on tablets only
     * after it has fired more than MAX_REQUEST_COUNT times.
     */

    private void removeListenersIfRequired(ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        // Counts toward the detach rule only on tablets; phones always detach on the first
        // completed run.
        if (isTablet()) {
            if (treeObserverRequestCounter > MAX_REQUEST_COUNT) {
                treeObserverRequestCounter = 0;
                mMapView.getViewTreeObserver().removeOnGlobalLayoutListener(
                        onGlobalLayoutListener);
            }
        } else {
            mMapView.getViewTreeObserver().removeOnGlobalLayoutListener(
                    onGlobalLayoutListener);
        }
    }


    /**
     * Handles Google Play Services exceptions that WILL NOT allow the WSIMapView to be displayed
     *
     * @param errorCode Code provided by Google Play API to indicate the problem
     */
    private void handleGooglePlayServicesError(int errorCode) {

        // fail immediately if code is invalid
        if (errorCode == ConnectionResult.SUCCESS) {
            return;
        }

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        // Resolvable errors get the Play Services dialog. If that dialog cannot be shown, a toast
        // with the error text is shown instead.
        if (googleApiAvailability.isUserResolvableError(errorCode)) {
            // Use a fragment manager to display the dialog.
            boolean errorDialogShown = GoogleApiAvailability.getInstance().showErrorDialogFragment(getActivity(), errorCode,
                    REQUEST_GOOGLE_PLAY_SERVICES);
            if (!errorDialogShown) {
                Toast.makeText(getActivity(), googleApiAvailability.getErrorString(errorCode), Toast.LENGTH_LONG).show();
            }

        } else {
            // The error can't be resolved by the user, just show its text
            Toast.makeText(getActivity(), googleApiAvailability.getErrorString(errorCode), Toast.LENGTH_LONG).show();

        }
    }

    public boolean isTablet() {
        // Masks out the screen-size bits of screenLayout. The size constants are ordered, so both
        // LARGE and XLARGE count as tablets.
        return (getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // enable location layer
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMapView.getWSIMap().setMyLocationEnabled(true);
        }
        // map is ready
        mWSIMap = mMapView.getWSIMap();
        mWSIMap.getUiSettings().setMyLocationButtonEnabled(false);
        mWSIMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                Log.i("test", "onLongMapClick");
            }
        });

        // Every overlay that reports hasLocation is pointed at the per-kind center with RADIUS.
        // Other overlays are left untouched.
        for (WSIMapGeoOverlay geoOverlayData : mWSIMap.getAvailableGeoOverlays()) {
            if (geoOverlayData.hasLocation()) {
                LatLng latLonLocationToMonitor;
                if (mapType.equalsIgnoreCase("watch-tropicsWatch"))
                    latLonLocationToMonitor = new LatLng(mWatchLat, mWatchLong);
                else if (mapType.equalsIgnoreCase("storm-tracker"))
                    latLonLocationToMonitor = new LatLng(mTropicalLat, mTropicalLong);
                else
                    latLonLocationToMonitor = new LatLng(mDefaultLat, mDefaultLong);
                // set the location of the alert monitor
                // and set the radius of the alert monitor
                geoOverlayData.setLocation(latLonLocationToMonitor, RADIUS);
            }
        }
        // Runs before the layer setup. The camera listener it may add waits for layout, so the
        // actual move happens later.
        setDefaultZoomLevelIfNecessary();

        // Reset first, then apply. An exception in either step skips the rest of both, but the map
        // type below is still set.
        try {
            ResetMapConfiguration();
            setConfiguration();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Local radar then tries the device location, which adds its own layout listener.
        if (mapType.equalsIgnoreCase("local-radar"))
            initMapLocation();/* Set Map type to HYBRID*/
        mWSIMap.setMapType(WSIMapType.HYBRID);
    }

    /**
     * This and the delegate callbacks below, except onShowGeoCalloutView, ignore their events.
     */
    @Override
    public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode wsiMapRasterLayerDataDisplayMode) {

    }

    @Override
    public void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode
                                                                  wsiMapRasterLayerTimeDisplayMode) {

    }

    @Override
    public void onActiveRasterLayerTilesFrameChanged(int currentFrame, int numberOfFrames, long frameTime) {

    }

    @Override
    public void onActiveRasterLayerTilesUpdateFailed() {

    }

    @Override
    public void onGeoOverlayUpdated(WSIMapGeoOverlay wsiMapGeoOverlay) {

    }

    @Override
    public void onGeoOverlayUpdateFailed(WSIMapGeoOverlay wsiMapGeoOverlay) {

    }

    @Override
    public boolean onShowGeoCalloutView(View view, GeoDataType geoDataType) {

        // Adds the callout to its holder at 85% of screen width and 50% of height, then returns
        // true. For example, 1080×1920 gives 918×960; on a tablet, 1600×2560 gives 800×1280.
        View rootView = getView();
        //retrieves parent view group
        ViewGroup calloutHolder = rootView.findViewById(R.id.map_fragment_geo_callout_holder);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        int calloutHeight = (int) (displayHeight * 0.5f);
        int calloutWidth = (int) (displayWidth * 0.85f);
        ViewGroup.LayoutParams calloutParams = new ViewGroup.LayoutParams(calloutWidth, calloutHeight);
        // Tablet detection here reads a boolean resource, not isTablet(), so the two checks can
        // disagree.
        boolean tablet = getResources().getBoolean(R.bool.isTablet);

        if (tablet) {
            calloutParams = new ViewGroup.LayoutParams(displayWidth / 2, displayHeight / 2);
        }
        calloutHolder.addView(view, calloutParams);
        return true;
    }

    @Override
    public void onDismissGeoCalloutView() {

    }

    /**
     * Sets the active layer to the one named "None", or null if no layer has that name, and forces
     * STATIC mode. It turns off every available overlay only when the model lists at least one;
     * otherwise the overlays stay as they were.
     */
    private void ResetMapConfiguration() {
        try {

            mWSIMap.setActiveRasterLayer(getActiveLayerTypeFromName("None"));
            mWSIMap.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> arrOverlayNames = null;
        if (mapType.equalsIgnoreCase("watch-tropicsWatch")) {
            arrOverlayNames = ((MapNode) watchObject).getOverlays();
        } else if (mapType.equalsIgnoreCase("local-radar")) {
            arrOverlayNames = ((TropicalMap) localRadarObject).getTropicalOverlayList();
        } else {
            arrOverlayNames = ((TropicalMap) stormTrackerObject).getTropicalOverlayList();
        }

        if (arrOverlayNames != null && arrOverlayNames.size() > 0) {

            for (WSIMapGeoOverlay geoOverlayData : mWSIMap.getAvailableGeoOverlays()) {
                // close overlay if it's open

                if (geoOverlayData != null) {
                    try {
                        // Each overlay is turned off in its own try, so one failure does not stop
                        // the others.
                        geoOverlayData.turnOffOverlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null before initMap, after a Play Services failure, and after onDestroyView.
     */
    public WSIMapView getWsiMapView() {
        return mMapView;
    }
}
