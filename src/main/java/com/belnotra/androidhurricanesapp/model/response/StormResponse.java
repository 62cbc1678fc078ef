package com.belnotra.androidhurricanesapp.model.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One storm of the landing feed. The type is one of the texts in Constants (for example
 * "Tropical Storm" or "Category 3 Hurricane").
 */
public class StormResponse {
    private String id;
    private String stormName;
    private String stormType;
    private List<StormTabs> stormTabs = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getStormName() {
        return stormName;
    }

    public String getStormType() {
        return stormType;
    }

    public List<StormTabs> getStormTabs() {
        return stormTabs;
    }
}
