package com.belnotra.androidhurricanesapp.model.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the landing feed (id, header, subheader and tabs). The feed's page container is of
 * the same type and holds the tropics and the watches & warnings pages.
 */
public class PageResponse {
    private String pageId;
    private String pageName;
    private String pageSubhead;
    private List<PageTabResponse> pageTabs = new ArrayList<>();
    private PageResponse tropicsResponse;
    private PageResponse watchesWarningResponse;

    public String getPageId() {
        return pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageSubhead() {
        return pageSubhead;
    }

    public List<PageTabResponse> getPageTabs() {
        return pageTabs;
    }

    public PageResponse getTropicsResponse() {
        return tropicsResponse;
    }

    public PageResponse getWatchesWarningResponse() {
        return watchesWarningResponse;
    }
}
