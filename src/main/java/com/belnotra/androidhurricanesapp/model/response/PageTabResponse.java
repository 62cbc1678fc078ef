package com.belnotra.androidhurricanesapp.model.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of a page: its name and its nodes.
 */
public class PageTabResponse {
    private String pageTabName;
    private List<PageNodeResponse> pageTabNodes = new ArrayList<>();

    public String getPageTabName() {
        return pageTabName;
    }

    public List<PageNodeResponse> getPageTabNodes() {
        return pageTabNodes;
    }
}
