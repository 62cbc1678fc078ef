package com.belnotra.androidhurricanesapp.presenter.listeners;

import com.belnotra.androidhurricanesapp.model.response.LandingResponse;

/**
 * Screens that show the landing feed; told by the Presenter when a new feed has arrived.
 */
public interface LandingResponseListener {
    void onLandingResponse(LandingResponse landingResponse);
}
