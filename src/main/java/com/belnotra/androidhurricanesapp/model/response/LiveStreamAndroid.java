package com.belnotra.androidhurricanesapp.model.response;

/**
 * The stream URLs for Android; the player tries HLS, then HDS, then RTSP.
 */
public class LiveStreamAndroid {
    private String hls;
    private String hds;
    private String rtsp;

    public String getHls() {
        return hls;
    }

    public String getHds() {
        return hds;
    }

    public String getRtsp() {
        return rtsp;
    }
}
