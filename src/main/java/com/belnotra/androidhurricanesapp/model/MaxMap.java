package com.belnotra.androidhurricanesapp.model;

/**
 * Map account of the configuration: the member ID and map ID the map view is set up with.
 */
public class MaxMap {
    private String memberId;
    private String mapId;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }
}
