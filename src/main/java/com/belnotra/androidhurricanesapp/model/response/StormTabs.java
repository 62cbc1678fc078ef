package com.belnotra.androidhurricanesapp.model.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of a storm page: its name and its nodes.
 */
public class StormTabs {
    private String stormTabName;
    private List<StormNodes> stormNodes = new ArrayList<>();

    public String getStormTabName() {
        return stormTabName;
    }

    public List<StormNodes> getStormNodes() {
        return stormNodes;
    }
}
