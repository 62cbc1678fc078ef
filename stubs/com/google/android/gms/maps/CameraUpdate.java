// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (play-services-maps cannot run
// here): a camera move, made by CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    /**
     * The position after this update: what it sets replaces, what it leaves keeps its value.
     */
    CameraPosition applyTo(CameraPosition position) {
        return CameraPosition.fromLatLngZoom(mTarget != null ? mTarget : position.target,
                mZoom != null ? mZoom : position.zoom);
    }
}
