// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (play-services-maps cannot run
// here): a marker on the map; remove() takes it off the map's marker list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng mPosition;
    private final boolean mDraggable;
    private final List<Marker> mMapMarkers;

    /**
     * Made by GoogleMap.addMarker, which passes the list of markers the map shows.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mPosition = options.getPosition();
        mDraggable = options.isDraggable();
        mMapMarkers = mapMarkers;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
