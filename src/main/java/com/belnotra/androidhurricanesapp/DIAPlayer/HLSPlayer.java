/*
 * Wraps a media3 ExoPlayer that plays an HLS stream with IMA client-side ads in a PlayerView and
 * reports its state to the rest of the app. setStreamUrl builds the player, the ads loader and the
 * listener, so it must run before play, pause, seekTo or getVolume, which use the player without a
 * null check. release tears both down and resets the request, live and retry flags. The listener
 * reads the HLS manifest to flag live streams and missing subtitles over EventBus, toggles the
 * progress bar, shows a one-shot no-network toast while buffering and re-prepares once after an
 * error.
 */
package com.belnotra.androidhurricanesapp.DIAPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.RepeatModeUtil;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.hls.HlsManifest;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import androidx.media3.exoplayer.ima.ImaAdsLoader;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.video.VideoRendererEventListener;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.GoogleEventTracker;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.ScreenMode;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.utils.AudioFocusHelper;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class HLSPlayer implements VideoRendererEventListener {

    private static final String LOG_TAG = "GDDSPlayer";
    private final Context mContext;
    private final GoogleEventTracker googleEventTracker;
    private final String daiEventLabel;
    /**
     * A scratch Period that getCurrentPositionPeriod passes to Timeline.getPeriod on every call,
     * so that call doesn't create a new object each time.
     */
    private final Timeline.Period mPeriod = new Timeline.Period();
    /**
     * Limits the no-network toast to one per stall: it is cleared once the toast has shown and set
     * again on STATE_READY.
     */
    boolean networkCheck = true;
    /**
     * Limits the re-prepare after a playback error to once per playing stretch. It is cleared when
     * the player re-prepares and set again on STATE_READY and by release.
     */
    boolean errorRetry = true;
    /**
     * Null until setStreamUrl runs and again after release.
     */
    private ExoPlayer player;
    private ImaAdsLoader mAdsLoader;
    private PlayerView simpleExoPlayerView;
    /**
     * Set by play and cleared by release and at the end of a complete setStreamUrl. While it is
     * true, setStreamUrl resumes the existing player instead of building a new one.
     */
    private Boolean mIsStreamRequested;
    private boolean mCanSeek;
    private HLSPlayerTrackSelectionHelper daiPlayerTrackSelectionHelper;
    private VideoTrackSelectionHelper videoTrackSelectionHelper;
    private AudioFocusHelper audioFocusHelper;
    private GDDSPlayerCallback gddsPlayerCallback;
    private GDDSPlayerEvents gddsPlayerEvents;
    private final ProgressBar progressbar;
    private SubtitleView subtitleView;
    /**
     * Set only when the playlist type is unknown (see onTimelineChanged) and cleared by release.
     */
    private boolean isLive;

    private Presenter presenter;

    HLSPlayer(Context context,
              PlayerView playerView,
              GoogleEventTracker googleEventTracker,
              String daiEventLabel,
              ProgressBar progressbar,
              SubtitleView subtitleView) {

        mContext = context;
        simpleExoPlayerView = playerView;
        mIsStreamRequested = false;
        mCanSeek = true;
        this.googleEventTracker = googleEventTracker;
        this.daiEventLabel = daiEventLabel;
        this.progressbar = progressbar;
        this.subtitleView = subtitleView;

        audioFocusHelper = new AudioFocusHelper();
        networkCheck = true;
    }

    /**
     * Returns false when there is no player, before setStreamUrl or after release.
     */
    public boolean isAdPlaying()
    {
        if(player != null)
            return  player.isPlayingAd();
        else
            return  false;
    }


    public boolean isLive()
    {
        return  isLive;
    }
    /**
     * Needs a built player; before setStreamUrl or after release this throws NullPointerException.
     */
    public float getVolume() {
        return player.getVolume();
    }


    /**
     * Marks the stream as requested, so the next setStreamUrl only resumes this player.
     */
    public void play()
    {
        player.setPlayWhenReady(true);
        mIsStreamRequested = true;
    }

    public void pause() { player.setPlayWhenReady(false); }

    void seekTo(long positionMs) {
        // Seeks within the current window, so positionMs is measured from that window's start.
        seekTo(player.getCurrentWindowIndex(), positionMs);
    }

    void seekTo(int windowIndex, long positionMs) {
        player.seekTo(windowIndex, positionMs);
    }

    /**
     * The ads loader is detached before the player is released and then released itself, and
     * errorRetry is set again for the next stream. Nothing happens when there is no player.
     */
    public void release() {
        if (player != null) {
            mAdsLoader.setPlayer(null);
            player.release();
            player = null;
            mAdsLoader.release();
            mAdsLoader = null;
            mIsStreamRequested = false;
            isLive = false;
            errorRetry = true;
            daiPlayerTrackSelectionHelper = null;
        }
    }


    /**
     * Either resumes the current player or builds a new one. On resume, the ads loader created
     * here is released at once. On build, the loader goes into the media source factory and is
     * bound to the view and the player, and the item is prepared and started.
     */
    void setStreamUrl(String streamUrl) {

        ImaAdsLoader adsLoader =
                new ImaAdsLoader.Builder(mContext).build();

        Log.e("streamUrl",streamUrl);
        // A call made after play() and before release takes this branch and logs playerResumePlay
        // instead of playerPlay.
        if (mIsStreamRequested) {
            adsLoader.release();
            player.setPlayWhenReady(true);
            googleEventTracker.logEvent("DAI Livestream Event", "playerResumePlay", daiEventLabel, 0L);
            return;
        }
        googleEventTracker.logEvent("DAI Livestream Event", "playerPlay", daiEventLabel, 0L);


        DefaultDataSource.Factory dataSourceFactory =
                new DefaultDataSource.Factory(mContext);
        // Every ad-tagged item resolves to this one adsLoader, and the view is given as the
        // container for the ad overlay.
        DefaultMediaSourceFactory mediaSourceFactory =
                new DefaultMediaSourceFactory(dataSourceFactory)
                        .setLocalAdInsertionComponents(
                                adsConfiguration -> adsLoader, simpleExoPlayerView);
                 player =
                new ExoPlayer.Builder(mContext).setMediaSourceFactory(mediaSourceFactory).build();

        simpleExoPlayerView.setPlayer(player);
        adsLoader.setPlayer(player);
        mAdsLoader = adsLoader;
        // With handleAudioFocus set, ExoPlayer requests audio focus itself and reacts when focus
        // is lost.
        player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
        simpleExoPlayerView.setUseController(true);
        simpleExoPlayerView.requestFocus();

        simpleExoPlayerView.setPlayer(player);

        simpleExoPlayerView.setRepeatToggleModes(RepeatModeUtil.REPEAT_TOGGLE_MODE_NONE);

         // The configured IMA URL is a format template that the ad tag fills in. createMediaItem
         // attaches ads only when the result is non-empty.
         String  adTagUrl = String.format(HurricanesConfiguration.getInstance().getAdIMAURL(), HurricanesConfiguration.getInstance().getmAdTag());

        MediaItem mediaItem = createMediaItem(
                streamUrl, adTagUrl);
        // Nothing to play when the URL's cleartext is blocked or its DRM scheme is unsupported.
        if (mediaItem == null) {
            return;
        }

        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);


        player.addListener(new Player.Listener() {

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

                // The cast holds for HLS sources, and the manifest stays null until a playlist has
                // loaded.
                HlsManifest manifest = (HlsManifest) player.getCurrentManifest();
                if (manifest != null) {
                    int mediaPlaylistType = manifest.mediaPlaylist.playlistType;

                    int subtitleCount = manifest.multivariantPlaylist.subtitles.size();

                    // Posts CC_NOT_PRESENT on every timeline change while the multivariant
                    // playlist lists no subtitle renditions.
                    if(subtitleCount == 0)
                    {
                          EventBus.getDefault().post(ScreenMode.CC_NOT_PRESENT);
                    }
                    // Detect live streams from the playlist type
                    switch (mediaPlaylistType) {
                        case HlsMediaPlaylist.PLAYLIST_TYPE_VOD:
                            // OnDemand stream
                            break;

                        case HlsMediaPlaylist.PLAYLIST_TYPE_EVENT:
                            // Live VOD window
                            simpleExoPlayerView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) visibility -> {

                            });
                            break;

                        // Playlists without an EXT-X-PLAYLIST-TYPE tag are treated as live. release
                        // resets isLive to false.
                        case HlsMediaPlaylist.PLAYLIST_TYPE_UNKNOWN:
                            // Live stream
                            isLive = true;
                            simpleExoPlayerView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) visibility -> {

                            });
                            break;

                        default:
                            break;
                    }
                }
            }


            @Override
            public void onTracksChanged(Tracks tracks) {
                Log.v(LOG_TAG,"Listener-onTracksChanged...");
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Log.v(LOG_TAG,"Listener-onLoadingChanged...isLoading:"+isLoading);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                // Any stop in playback, including a pause, buffering or the end of the stream,
                // calls pausePlayer on the host. The cast needs mContext to be a
                // HurricanesLandingActivity, or it throws ClassCastException.
                if(!isPlaying)
                {
                    ((HurricanesLandingActivity) mContext).pausePlayer();
                }

           }

            @Override
            public void onPlaybackStateChanged(int playbackState) {

                Log.v(LOG_TAG,"Listener-onPlayerStateChanged..." + playbackState);

                if (playbackState == Player.STATE_READY) {
                    progressbar.setVisibility(View.INVISIBLE);
                    // Re-arms the no-network toast and the error retry once playback recovers.
                    networkCheck = true;
                    errorRetry = true;
                }

                if (playbackState == Player.STATE_BUFFERING) {

                    presenter = Presenter.getInstance(mContext);
                    // For example, two buffering stalls while offline show one toast; networkCheck
                    // is set again only when a later STATE_READY arrives.
                    if (networkCheck && !presenter.isNetworkAvailable()) {
                        Toast.makeText(mContext, R.string.alert_message_network_not_available, Toast.LENGTH_LONG).show();
                        networkCheck = false;
                    }
                    progressbar.setVisibility(View.VISIBLE);

                }

                if (playbackState == Player.STATE_ENDED) {
                    // At the end of the stream, subscribers are asked to close the player
                    // fragment.
                    EventBus.getDefault().post(ScreenMode.PLAYKIT_FRAGMENT_CLOSE);
                   }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

                Log.v(LOG_TAG,"Listener-onRepeatModeChanged...");

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(PlaybackException error) {

                Log.v(LOG_TAG,"Listener-onPlayerError...");
                // Recovers by re-preparing the current media item and resuming, once until playback
                // is ready again; a lasting error leaves the player stopped.
                if (errorRetry) {
                    // Cleared first, so an error raised by the retry itself finds the flag false
                    // and isn't retried.
                    errorRetry = false;
                    player.stop();
                    player.prepare();
                    player.setPlayWhenReady(true);
                }

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                Log.v(LOG_TAG,"Listener-onPlaybackParametersChanged...");

            }

        });


        mIsStreamRequested = false;
    }


    /**
     * Returns null when the item can't be loaded: cleartext HTTP is blocked by the app's network
     * policy, a storage permission request is pending for a local URI, or the device lacks the DRM
     * scheme. The title is always set to LIVE.
     */
    private MediaItem createMediaItem(String streamUrl, String adTagUrl) {

        MediaItem mediaItem = null;
        MediaItem.Builder mediaItemBuilder =
                new MediaItem.Builder().setUri(streamUrl).setMediaMetadata(new MediaMetadata.Builder().setTitle("LIVE").build());
        if (!TextUtils.isEmpty(adTagUrl)) {
            mediaItemBuilder.setAdsConfiguration(
                    new MediaItem.AdsConfiguration.Builder(Uri.parse(adTagUrl)).build());
        }

            mediaItem =  mediaItemBuilder.build();


        if (!Util.checkCleartextTrafficPermitted(mediaItem)) {

            return  null;

        }

        // mContext must be an Activity. When media3 asks for storage permission, null is returned
        // and nothing in this class retries the item later.
        if (Util.maybeRequestReadExternalStoragePermission((Activity) mContext, mediaItem)) {

            return null;
        }

        // localConfiguration is set because the builder was given a URI.
        MediaItem.DrmConfiguration drmConfiguration =  Assertions.checkNotNull(mediaItem.localConfiguration).drmConfiguration;
            if (drmConfiguration != null && !FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.scheme)) {

                return null;
            }


        return mediaItem;
    }

    public void enableControls(boolean enable)
    {
        if (enable) {
           simpleExoPlayerView.showController();
        } else {
            simpleExoPlayerView.hideController();
        }

    }
    public void setCanSeek(boolean canSeek) {
        mCanSeek = canSeek;
    }

    public boolean getCanSeek() {
        return mCanSeek;
    }

    public boolean isPlaying() {
        // Reports the play-when-ready flag, so it is also true while buffering or playing an ad,
        // not only while frames advance.
        return player != null && player.getPlayWhenReady();
    }

    public boolean isStreamRequested() {
        return mIsStreamRequested;
    }

    void setGDDSPlayerCallback(GDDSPlayerCallback callback) {
        gddsPlayerCallback = callback;
    }

    public void setGDDSPlayerEvent(GDDSPlayerEvents event) {
        gddsPlayerEvents = event;
    }

    /**
     * Gives the position within the current period instead of the window by subtracting the
     * period's offset in the window. For example, a position of 60 000 ms with an offset of -30
     * 000 gives 90 000. Without a player it returns 0.
     */
    long getCurrentPositionPeriod() {
        if (player != null) {
            long position = player.getCurrentPosition();
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                position -= timeline.getPeriod(player.getCurrentPeriodIndex(), mPeriod).getPositionInWindowMs();
            }
            return position;
        } else {
            return 0;
        }
    }
    public long getDuration() {

        // With a player whose duration is still unknown, ExoPlayer returns C.TIME_UNSET, not 0.
        if(player!=null)
            return player.getDuration();
        else
            return 0;
    }

    public int getPlayerState()
    {
        // Returns 0 without a player. media3 playback states start at STATE_IDLE (1), so 0 never
        // matches a real state.
        return  player != null ? player.getPlaybackState() : 0;
    }


    public void switchPlayerView(PlayerView  playerView) {

        // Moves the existing player's output to the new view. requireNonNull throws if the current
        // view holds no player.
        PlayerView.switchTargetView(Objects.requireNonNull(simpleExoPlayerView.getPlayer()),
                simpleExoPlayerView, playerView);

        // Later calls such as enableControls, and the listener's controller setup, act on the new
        // view.
        simpleExoPlayerView = playerView;

        simpleExoPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

    }

    public interface GDDSPlayerCallback {

        void onSeek(int windowIndex, long positionMs);

        void onUserTextReceived(String userText);
    }

    public interface GDDSPlayerEvents {

        public void onMetaDataReceived();
    }


    public void muteAudio(boolean isMute, ImageView image) {

            // When there is no player, nothing changes, including the icon.
            if(player == null)
                return;
            if(image != null) {
                image.setImageResource((isMute) ? R.drawable.video_unmute_button : R.drawable.video_mute_button);
            }
            // The icon shows the unmute button while muted and the mute button otherwise. On
            // unmute, the volume is set from the device's current music-stream volume index. Any
            // failure is printed and leaves the volume as it was.
            if( isMute) {
                player.setVolume(0);
            }
            else
            {
                try {
                    AudioManager audioManager =
                            ((AudioManager) HurricanesApplication.getInstance().getSystemService(Context.AUDIO_SERVICE));
                    int volumeBeforeMuted =
                            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    player.setVolume(volumeBeforeMuted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }
}
