package com.belnotra.androidhurricanesapp.model.response;

import java.io.Serializable;

/**
 * A map centre; latitude and longitude as decimal strings.
 */
public class Cords implements Serializable {
    private String lat;
    private String lon;

    public Cords() {
    }

    public Cords(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
