/*
 * Plays a stream through an HLSPlayer shown in a media3 PlayerView, then tells the owning
 * HLSPlayerFragment to update its live-stream visibility. Only the player, the view and the
 * fragment are kept from the constructor.
 */
package com.belnotra.androidhurricanesapp.DIAPlayer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.media3.ui.PlayerView;

import com.belnotra.androidhurricanesapp.common.GoogleEventTracker;

public class HLSAdsWrapper {

    private static final String PLAYER_TYPE = "ExampleMediaDAIStreamPlayer";
    private final HLSPlayer mVideoPlayer;
    private final PlayerView mVideoView;
    private final HLSPlayerFragment fragmentCallback;

    HLSAdsWrapper(Context context,
                  PlayerView videoView,
                  HLSPlayer daiPlayer,
                  ViewGroup clickthroughView,
                  GoogleEventTracker googleEventTracker,
                  String daiEventAction,
                  ProgressBar progressbar,
                  String adTagUrl,
                  boolean isAutoPlayEnabled,
                  HLSPlayerFragment hlsPlayerfragment) {

        fragmentCallback = hlsPlayerfragment;
        mVideoPlayer = daiPlayer;
        mVideoView = videoView;
    }

    void requestAndPlayAds(String streamUrl) {

        if (mVideoPlayer == null || TextUtils.isEmpty(streamUrl)) {
            return;
        }

        // setStreamUrl builds the ExoPlayer on the first request, so it has to run before play,
        // which uses that player without a null check.
        mVideoPlayer.setStreamUrl(streamUrl);

        mVideoView.setVisibility(View.VISIBLE);
        mVideoPlayer.enableControls(true);
        mVideoView.setUseController(true);
        mVideoPlayer.play();
        // The controller is enabled and shown, then hidden once play is requested, so playback
        // starts with working but hidden controls.
        mVideoView.hideController();
        fragmentCallback.setVisibilityOfLiveStream();
    }

}
