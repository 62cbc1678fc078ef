package com.belnotra.androidhurricanesapp.model.response;

/**
 * The live stream of the landing feed. The active flag is the string "true" or "false".
 */
public class LiveStream {
    private String liveStreamActive;
    private LiveStreamAndroid liveStreamAndroid;

    public String getLiveStreamActive() {
        return liveStreamActive;
    }

    public LiveStreamAndroid getLiveStreamAndroid() {
        return liveStreamAndroid;
    }
}
