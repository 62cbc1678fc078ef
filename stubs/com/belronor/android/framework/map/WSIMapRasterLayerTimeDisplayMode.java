// Stand-in for the vendor map SDK's WSIMapRasterLayerTimeDisplayMode (the SDK is not served). The
// stand-in's layers have no past or forecast frames to choose between, so it has no modes; the app
// only names the type in WSIMapViewDelegate.
package com.belronor.android.framework.map;

public enum WSIMapRasterLayerTimeDisplayMode {
}
