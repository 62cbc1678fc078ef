// Stand-in for the vendor map SDK's WSIMap (the SDK is not served): weather layers on a Google map.
// Nothing is drawn. It lists a fixed set of raster layers and geo overlays and keeps what it is
// given (active raster layer with its display mode and transparency, overlays on or off, base map
// type) beside the Google map's camera and markers, so that what the map shows can be read back.
package com.belronor.android.framework.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WSIMap {
    private final GoogleMap mGoogleMap;
    private final List<WSIMapRasterLayer> mRasterLayers = new ArrayList<WSIMapRasterLayer>();
    private final List<WSIMapGeoOverlay> mGeoOverlays = new ArrayList<WSIMapGeoOverlay>();
    private WSIMapRasterLayer mActiveRasterLayer;
    private WSIMapType mMapType;
    private WSIMapViewDelegate mDelegate;

    WSIMap(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mRasterLayers.add(new WSIMapRasterLayer("None"));
        mRasterLayers.add(new WSIMapRasterLayer("RadarSmooth"));
        mRasterLayers.add(new WSIMapRasterLayer("Satellite"));
        mRasterLayers.add(new WSIMapRasterLayer("RadarSatellite"));
        mGeoOverlays.add(new WSIMapGeoOverlay("StormTracks", false,
                "Hurricane", "TropicalStorm", "TropicalDepression"));
        mGeoOverlays.add(new WSIMapGeoOverlay("WatchesWarnings", false, "Tropical", "Severe", "Flood"));
        mGeoOverlays.add(new WSIMapGeoOverlay("Lightning", true, "Strikes"));
        mGeoOverlays.add(new WSIMapGeoOverlay("Fronts", false, "Fronts", "PressureCenters"));
    }

    void setDelegate(WSIMapViewDelegate delegate) {
        mDelegate = delegate;
    }

    public List<WSIMapRasterLayer> getAvailableRasterLayers() {
        return Collections.unmodifiableList(mRasterLayers);
    }

    public List<WSIMapGeoOverlay> getAvailableGeoOverlays() {
        return Collections.unmodifiableList(mGeoOverlays);
    }

    /**
     * Null shows no raster layer.
     */
    public void setActiveRasterLayer(WSIMapRasterLayer rasterLayer) {
        mActiveRasterLayer = rasterLayer;
    }

    public WSIMapRasterLayer getActiveRasterLayer() {
        return mActiveRasterLayer;
    }

    /**
     * Applies to the layer active now; with none active there is nothing to set.
     */
    public void setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode dataDisplayMode) {
        if (mActiveRasterLayer == null || mActiveRasterLayer.getDataDisplayMode() == dataDisplayMode) {
            return;
        }
        mActiveRasterLayer.setDataDisplayMode(dataDisplayMode);
        if (mDelegate != null) {
            mDelegate.onActiveRasterLayerDataDisplayModeChanged(dataDisplayMode);
        }
    }

    /**
     * In percent (0 opaque, 100 invisible), for the layer active now; with none active there is
     * nothing to set.
     */
    public void setActiveRasterLayerTransparency(int transparency) {
        if (mActiveRasterLayer != null) {
            mActiveRasterLayer.setTransparency(transparency);
        }
    }

    public void setMapType(WSIMapType mapType) {
        mMapType = mapType;
    }

    public WSIMapType getMapType() {
        return mMapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mGoogleMap.setMyLocationEnabled(enabled);
    }

    public UiSettings getUiSettings() {
        return mGoogleMap.getUiSettings();
    }

    public void setOnMapLongClickListener(GoogleMap.OnMapLongClickListener listener) {
        mGoogleMap.setOnMapLongClickListener(listener);
    }

    public void moveCamera(CameraUpdate update) {
        mGoogleMap.moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        mGoogleMap.animateCamera(update, durationMs, callback);
    }

    public CameraPosition getCameraPosition() {
        return mGoogleMap.getCameraPosition();
    }

    public Marker addMarker(MarkerOptions options) {
        return mGoogleMap.addMarker(options);
    }

    public List<Marker> getMarkers() {
        return mGoogleMap.getMarkers();
    }
}
