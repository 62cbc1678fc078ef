// Stand-in for the vendor map SDK's com.belronor.android.framework.map.overlay.geodata.GeoDataType
// (the SDK is not served): the kind of map item a callout is shown for. The stand-in draws no
// items and so shows no callouts; the app only names the type in WSIMapViewDelegate.
package com.belronor.android.framework.map.overlay.geodata;

public enum GeoDataType {
}
