package com.belnotra.androidhurricanesapp.model.response;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;

/**
 * A map zoom level as a decimal string. In JSON it is the plain string, e.g. "zoomLevel": "5".
 */
public class ZoomLevel implements Serializable {
    private String zoomLevel;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public ZoomLevel(String zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public String getZoomLevel() {
        return zoomLevel;
    }
}
