package com.belnotra.androidhurricanesapp.model.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The landing feed: the active storms, the tropics and watches pages, the in-app notifications
 * and the live stream. Bound by JsonParser; the lists are never null.
 */
public class LandingResponse {
    private List<StormResponse> stormResponse = new ArrayList<>();
    private PageResponse pageResponse = new PageResponse();
    private List<Notification> notifications = new ArrayList<>();
    private LiveStream livestream;

    public List<StormResponse> getStormResponse() {
        return stormResponse;
    }

    public PageResponse getPageResponse() {
        return pageResponse;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public LiveStream getLivestream() {
        return livestream;
    }

    /**
     * Drops everything this response holds. The lists are emptied, not nulled.
     */
    public void release() {
        stormResponse.clear();
        notifications.clear();
        pageResponse = null;
        livestream = null;
    }
}
