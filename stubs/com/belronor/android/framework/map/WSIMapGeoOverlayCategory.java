// Stand-in for the vendor map SDK's WSIMapGeoOverlayCategory (the SDK is not served): a kind of
// item that a geo overlay draws.
package com.belronor.android.framework.map;

public final class WSIMapGeoOverlayCategory {
    private final String mName;

    WSIMapGeoOverlayCategory(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
