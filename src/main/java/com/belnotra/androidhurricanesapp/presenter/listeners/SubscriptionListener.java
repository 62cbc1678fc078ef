package com.belnotra.androidhurricanesapp.presenter.listeners;

import java.util.List;

/**
 * Results of the push channel subscription calls of CarnivalPushManager.
 */
public interface SubscriptionListener {
    void onSubscriptionChangeStatus(boolean success);

    void onRefreshStatus(boolean success, List<String> channels);
}
