// Stand-in for the vendor map SDK's WSIMapRasterLayer (the SDK is not served): one weather raster
// layer of WSIMap's fixed list. It keeps the display mode and transparency the map gives it while
// it is the active layer.
package com.belronor.android.framework.map;

public final class WSIMapRasterLayer {
    private final String mName;
    private WSIMapRasterLayerDataDisplayMode mDataDisplayMode = WSIMapRasterLayerDataDisplayMode.STATIC;
    private int mTransparency;

    WSIMapRasterLayer(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public WSIMapRasterLayerDataDisplayMode getDataDisplayMode() {
        return mDataDisplayMode;
    }

    void setDataDisplayMode(WSIMapRasterLayerDataDisplayMode dataDisplayMode) {
        mDataDisplayMode = dataDisplayMode;
    }

    /**
     * In percent: 0 is opaque, 100 invisible.
     */
    public int getTransparency() {
        return mTransparency;
    }

    void setTransparency(int transparency) {
        mTransparency = transparency;
    }
}
