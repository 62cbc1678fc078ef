/*
 * Holds one configured map as six values that the constructor sets together and the getters return
 * as stored. There are no setters. Being Serializable, the object and its ZoomLevel can travel
 * whole inside a Bundle.
 */
package com.belnotra.androidhurricanesapp.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * A map set up by the configuration (storm tracker or local radar): centre, raster layer,
 * looping, zoom, overlays and transparency. Passed to WSIMapFragment in a Bundle.
 */
public class TropicalMap implements Serializable {
    private Cords tropicalCords;
    private String tropicalLayer;
    private boolean tropicalLoop;
    private ZoomLevel tropicalZoom;
    private List<String> tropicalOverlayList;
    private int tropicalTransparency;

    /**
     * Keeps the overlay list reference as given, so later changes the caller makes to that list
     * show through getTropicalOverlayList. Null is accepted for each object argument.
     */
    public TropicalMap(Cords tropicalCords, String tropicalLayer, boolean tropicalLoop, ZoomLevel tropicalZoom,
                       List<String> tropicalOverlayList, int tropicalTransparency) {
        this.tropicalCords = tropicalCords;
        this.tropicalLayer = tropicalLayer;
        this.tropicalLoop = tropicalLoop;
        this.tropicalZoom = tropicalZoom;
        this.tropicalOverlayList = tropicalOverlayList;
        this.tropicalTransparency = tropicalTransparency;
    }

    public Cords getTropicalCords() {
        return tropicalCords;
    }

    public String getTropicalLayer() {
        return tropicalLayer;
    }

    public boolean isTropicalLoop() {
        return tropicalLoop;
    }

    public ZoomLevel getTropicalZoom() {
        return tropicalZoom;
    }

    public List<String> getTropicalOverlayList() {
        return tropicalOverlayList;
    }

    /**
     * No range is checked here; the value is returned exactly as it was passed in.
     */
    public int getTropicalTransparency() {
        return tropicalTransparency;
    }
}
