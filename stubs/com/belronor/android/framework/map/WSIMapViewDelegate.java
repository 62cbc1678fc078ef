// Stand-in for the vendor map SDK's WSIMapViewDelegate (the SDK is not served): what the map tells
// its host. The stand-in calls onActiveRasterLayerDataDisplayModeChanged; it loads no tiles or
// overlay data and draws no items, so the other callbacks never come.
package com.belronor.android.framework.map;

import android.view.View;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

public interface WSIMapViewDelegate {
    void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode dataDisplayMode);

    void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode timeDisplayMode);

    void onActiveRasterLayerTilesFrameChanged(int currentFrame, int numberOfFrames, long frameTime);

    void onActiveRasterLayerTilesUpdateFailed();

    void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay);

    void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay);

    boolean onShowGeoCalloutView(View calloutView, GeoDataType geoDataType);

    void onDismissGeoCalloutView();
}
