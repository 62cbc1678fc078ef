// Stand-in for the vendor map SDK's WSIMapRasterLayerDataDisplayMode (the SDK is not served): a
// raster layer shows its latest frame (STATIC) or cycles through its frames (LOOPING).
package com.belronor.android.framework.map;

public enum WSIMapRasterLayerDataDisplayMode {
    STATIC,
    LOOPING
}
