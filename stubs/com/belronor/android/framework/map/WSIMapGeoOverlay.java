// Stand-in for the vendor map SDK's WSIMapGeoOverlay (the SDK is not served): one geo overlay of
// WSIMap's fixed list, with its categories; it keeps whether it is turned on and, for an overlay
// that watches a location, the location and radius it watches.
package com.belronor.android.framework.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WSIMapGeoOverlay {
    private final String mName;
    private final List<WSIMapGeoOverlayCategory> mCategories = new ArrayList<WSIMapGeoOverlayCategory>();
    private final boolean mHasLocation;
    private LatLng mLocation;
    private double mRadius;
    private boolean mTurnedOn;

    WSIMapGeoOverlay(String name, boolean hasLocation, String... categoryNames) {
        mName = name;
        mHasLocation = hasLocation;
        for (String categoryName : categoryNames) {
            mCategories.add(new WSIMapGeoOverlayCategory(categoryName));
        }
    }

    public String getName() {
        return mName;
    }

    public List<WSIMapGeoOverlayCategory> getCategories() {
        return Collections.unmodifiableList(mCategories);
    }

    /**
     * True for an overlay that alerts on what comes within a radius of a location.
     */
    public boolean hasLocation() {
        return mHasLocation;
    }

    public void setLocation(LatLng location, double radius) {
        mLocation = location;
        mRadius = radius;
    }

    public LatLng getLocation() {
        return mLocation;
    }

    public double getRadius() {
        return mRadius;
    }

    public void turnOnOverlay() {
        mTurnedOn = true;
    }

    public void turnOffOverlay() {
        mTurnedOn = false;
    }

    public boolean isTurnedOn() {
        return mTurnedOn;
    }
}
