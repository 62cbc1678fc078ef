package com.belmenia.sdk;

/**
 * Implement to receive the Google project id as a string when it arrives.
 */
public interface CarnivalGoogleProjectIdListener {
    /**
     * Callback when Google Project Id is received
     */
    void onGoogleProjectIdReceived(String googleProjectId);
}
