package com.belnotra.androidhurricanesapp.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * The map of a page tab: raster layer, overlays, transparency, looping, centre and zoom. Bound by
 * Jackson from the "map" entry of a map node and passed to WSIMapFragment in a Bundle.
 */
public class MapNode implements Serializable {
    private Cords initCords;
    private String layer;
    private boolean tropicalLoop;
    private ZoomLevel zoomLevel;
    private List<String> overlays;
    private int tropicalTransparency;

    public Cords getInitCords() {
        return initCords;
    }

    public String getLayer() {
        return layer;
    }

    public boolean isTropicalLoop() {
        return tropicalLoop;
    }

    public ZoomLevel getZoomLevel() {
        return zoomLevel;
    }

    public List<String> getOverlays() {
        return overlays;
    }

    public int getTropicalTransparency() {
        return tropicalTransparency;
    }
}
