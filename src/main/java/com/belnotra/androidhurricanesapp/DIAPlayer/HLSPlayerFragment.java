/*
 * Plays an HLS stream with ads inside a fragment. Settings come from the argument bundle; once the
 * view is inflated, an HLSPlayer and an HLSAdsWrapper are built on the same PlayerView, and the
 * wrapper starts the ads and the stream URL. Taps on the custom controller buttons go through
 * onClick to play, pause, mute, captions, full screen, picture-in-picture and close. Full screen,
 * PIP actions and the PIP rectangle are handed to the host activity, which is cast to
 * HurricanesLandingActivity, so the fragment only works inside that activity. isVideoFullScreen is
 * set by the full-screen and pinned calls and read by onConfigurationChanged, and sourceRectHint
 * is refreshed on layout and used when entering PIP.
 */
package com.belnotra.androidhurricanesapp.DIAPlayer;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.GoogleEventTracker;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.ScreenMode;
import com.belnotra.androidhurricanesapp.utils.Utils;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for every button wired in setOnClickListenersForController, and as
 * the PlayerView's controller visibility listener.
 */
public class HLSPlayerFragment extends Fragment implements View.OnClickListener,
        PlayerView.ControllerVisibilityListener {

    /**
     * Static, so every instance shares one cookie store and the identity check in onCreate finds
     * it already installed on later creations.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that sent them,
        // which applies to the stream and ad requests made through the default handler.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; all settings
     * travel in the bundle built by newInstance.
     */
    public HLSPlayerFragment() {

    }

    /**
     * Saved positions keyed by VideoListItem id; the player setup checks this map for the current
     * item's id.
     */
    private final HashMap<String, Double> mBookmarks = new HashMap<>();
    private String mAssetKey;
    private PlayerView mVideoView;
    private String daiAdTag;
    private String streamURL;
    private String daiEventLabel;
    private HLSPlayer mVideoPlayer;
    private HLSAdsWrapper hlsAdsWrapper;
    private FrameLayout mParentLayout;
    private GoogleEventTracker googleEventTracker;
    public View rootView;
    private String TAG = "HLSPlayerFragment";
    private VideoListItem mVideoListItem;
    private ProgressBar progressBar;
    private String descriptionURL;
    private SubtitleView subtitleView;
    private boolean checkAdCounter;
    private boolean isCcEnabled;
    private View adViewHolder;
    private boolean isVideoFullScreen;
    private int videoWidth;
    private int pinnedHeight;
    /**
     * Set true in onCreate and onStart and false in onStop; only gates the rotateVertical
     * analytics event.
     */
    private boolean isVideoPlaying;
    private boolean isLiveStream;

    /**
     * On-screen rectangle of the video view in window coordinates; stays null until the first
     * layout pass, so PIP entered before layout receives null.
     */
    Rect sourceRectHint;
    /**
     * In this class it is only ever set, to true, by minimize.
     */
    boolean isPIPMode = false;

    public PlayerView getmVideoView() {
        return mVideoView;
    }

    public HLSPlayer getmVideoPlayer() {
        return mVideoPlayer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Comparing by identity installs the shared manager only once, so a new fragment does not
        // replace the process default and drop cookies already stored in it.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // With no arguments, every string stays null and both booleans stay false, so the ads
        // wrapper is later asked to play a null stream URL.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAssetKey = bundle.getString("Dai_LiveStream_Key");
            daiAdTag = bundle.getString("dai_ad_tag");
            streamURL = bundle.getString("stream_url");
            daiEventLabel = bundle.getString("dai_event_label");
            descriptionURL = bundle.getString("dai_description_url");
            checkAdCounter = bundle.getBoolean("AD_COUNTER");
            isLiveStream = bundle.getBoolean("is_live_stream");
        }
        // The keep-screen-on flag is set on the activity window, not on the fragment, so it stays
        // set after this fragment is gone.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The item is built from the asset key and ad tag, and its id is the key used for the
        // mBookmarks lookups.
        mVideoListItem = new VideoListItem("Watch Live", mAssetKey, null, null, null, daiAdTag);
        isVideoPlaying = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: findViewsByID must run first, because setLayoutAspectRatio reads
        // mParentLayout and the player needs mVideoView and subtitleView.
        rootView = inflater.inflate(R.layout.fragment_video, container, false);
        findViewsByID(rootView);
        progressBar = rootView.findViewById(R.id.progressBarLoading);
        setLayoutAspectRatio();
        googleEventTracker = HurricanesConfiguration.getInstance().getGaTracker();
        mVideoPlayer = new HLSPlayer(rootView.getContext(), mVideoView, googleEventTracker, daiEventLabel, progressBar, subtitleView);
        mVideoPlayer.enableControls(false);
        // The wrapper gets the same PlayerView, player and progress bar plus this fragment, then
        // requestAndPlayAds starts loading with streamURL.
        hlsAdsWrapper = new HLSAdsWrapper(rootView.getContext(), mVideoView, mVideoPlayer, (ViewGroup) adViewHolder, googleEventTracker, daiEventLabel, progressBar, descriptionURL, checkAdCounter, this);
        hlsAdsWrapper.requestAndPlayAds(streamURL);

        double playPosition = 0;
        if (mBookmarks.containsKey(mVideoListItem.getId())) {
            playPosition = mBookmarks.get(mVideoListItem.getId());
        }
        mVideoPlayer.setCanSeek(true);
        return rootView;
    }

    void setVisibilityOfLiveStream() {
    }

    /**
     * Subtitles start hidden to match isCcEnabled starting false, so the first CC tap in toggleCC
     * shows them.
     */
    private void findViewsByID(View rootView) {
        mParentLayout = rootView.findViewById(R.id.containerLayout);
        mVideoView = rootView.findViewById(R.id.videoView);
        subtitleView = rootView.findViewById(R.id.exo_subtitles);
        subtitleView.setVisibility(View.GONE);
        adViewHolder = rootView.findViewById(R.id.adUiContainer);
        // Every layout change makes a fresh Rect and sends it to the activity, so PIP starts from
        // the video's current position and a rectangle handed out earlier is not changed in place.
        mVideoView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            sourceRectHint = new Rect();
            mVideoView.getGlobalVisibleRect(sourceRectHint);
            ((HurricanesLandingActivity) requireActivity()).setRect(sourceRectHint);
        });
        mVideoView.setControllerVisibilityListener(this);
        mVideoView.requestFocus();
        mVideoView.setUseController(true);
        // The controller hides itself after 5000 ms without interaction.
        mVideoView.setControllerShowTimeoutMs(5 * 1000);
        setOnClickListenersForController();
    }

    /**
     * The buttons live in the PlayerView's controller layout, so they are looked up through
     * mVideoView; if any id is missing there, the setOnClickListener call throws a
     * NullPointerException.
     */
    private void setOnClickListenersForController() {
        mVideoView.findViewById(R.id.ivFullScreenPortLive).setOnClickListener(this);
        mVideoView.findViewById(R.id.pipBtn).setOnClickListener(this);
        mVideoView.findViewById(R.id.btnMute).setOnClickListener(this);
        mVideoView.findViewById(R.id.exo_play_live).setOnClickListener(this);
        mVideoView.findViewById(R.id.exo_pause_live).setOnClickListener(this);
        mVideoView.findViewById(R.id.closeBtnLive).setOnClickListener(this);
        mVideoView.findViewById(R.id.ccbtnLive).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // While in PIP the controller stays off, as minimize left it; it is turned back on only
        // once the window is back to normal.
        if (!requireActivity().isInPictureInPictureMode()) {
            if (mVideoView != null)
                mVideoView.setUseController(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events reach onEvent only while
        // the fragment is started.
        EventBus.getDefault().register(this);
        isVideoPlaying = true;

    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(ScreenMode event) {
        // Only CC_NOT_PRESENT is handled; other ScreenMode values posted on the bus are ignored
        // here.
        switch (event) {
            case CC_NOT_PRESENT:
                mVideoView.findViewById(R.id.ccbtnLive).setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Shows the opposite of the current state in the PIP window: a playing player gets the pause
     * icon with codes 2, and a paused one gets the play icon with codes 1. Nothing happens once
     * the player has been released and nulled.
     */
    public void updatePlayPauseAction() {
        if (mVideoPlayer != null) {
            if (mVideoPlayer.isPlaying())
                ((HurricanesLandingActivity) requireActivity()).updatePipActions(2, android.R.drawable.ic_media_pause, 2);
            else
                ((HurricanesLandingActivity) requireActivity()).updatePipActions(1, android.R.drawable.ic_media_play, 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        // Cleared before unregistering, so a rotation after the fragment stops does not log
        // rotateVertical.
        isVideoPlaying = false;
        EventBus.getDefault().unregister(this);
        super.onStop();

    }

    @Override
    public void onDestroyView() {

        // The player is released before its reference is dropped, so its resources are freed.
        // Clearing streamURL makes isSameVideo false for any non-null URL afterwards, but
        // isSameVideo(null) then returns true.
        if (mVideoPlayer != null)
            mVideoPlayer.release();

        hlsAdsWrapper = null;
        mVideoPlayer = null;
        streamURL = null;
        super.onDestroyView();
    }

    /**
     * Empties the container and unregisters from the bus before releasing. Any exception, such as
     * a null player after onDestroyView, is caught and only logged. super.onDestroyView runs the
     * Fragment's own method and not this class's override.
     */
    public void releaseVideoPlayer() {
        try {
            resetView();
            mVideoPlayer.release();
            hlsAdsWrapper = null;
            mVideoPlayer = null;
            super.onDestroyView();
        } catch (Exception e) {
            Log.d(TAG, "releaseVideoPlayer: called for null values");
        }
    }

    /**
     * The keys written here must match those read in onCreate; a renamed key on one side leaves
     * that field null or false.
     */
    public static HLSPlayerFragment newInstance(String mAssetKey,
                                                String daiAdTag,
                                                String streamURL,
                                                String daiEventLabel,
                                                String descriptionURL,
                                                boolean checkAdCounter, boolean isLiveStream) {
        Bundle bundle = new Bundle();
        bundle.putString("Dai_LiveStream_Key", mAssetKey);
        bundle.putString("dai_ad_tag", daiAdTag);
        bundle.putString("stream_url", streamURL);
        bundle.putString("dai_event_label", daiEventLabel);
        bundle.putString("dai_description_url", descriptionURL);
        bundle.putBoolean("AD_COUNTER", checkAdCounter);
        bundle.putBoolean("is_live_stream", isLiveStream);
        HLSPlayerFragment newFragment = new HLSPlayerFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * set layout height and width of the video
     */
    private void setLayoutAspectRatio() {

        // Waits for a layout pass so the activity and container exist before sizing; the listener
        // runs once and then removes itself.
        ViewTreeObserver vto = mParentLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics metrics = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                int width = metrics.widthPixels;
                // 16:9 height for the full screen width
                int height = (int) (width * 0.5625F);
                // With a display 1080 pixels wide, the height is 1080 × 0.5625 = 607.5, which the
                // cast truncates to 607. The cast requires the container's parent to be a
                // RelativeLayout, or a ClassCastException is thrown.
                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) mParentLayout.getLayoutParams();
                videoWidth = width;
                parms.width = width;
                parms.height = height;
                pinnedHeight = height;
                mParentLayout.setLayoutParams(parms);
                // Removing the listener fixes the size from the first pass, so a later rotation
                // does not resize the container through this code.
                mParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In split-screen, rotation changes leave the window flags alone.
        if (requireActivity().isInMultiWindowMode()) {
            return;
        }
        // Landscape always turns on the fullscreen flag and logs, whether or not full screen was
        // requested through the button.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            googleEventTracker.logEvent("DAI Livestream Event", "rotateHorizontal", daiEventLabel, 0L);
            requireActivity().getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Portrait undoes the fullscreen flag and restores the status bar colour only when full
        // screen was entered through the button; rotateVertical is logged only while playing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isVideoFullScreen) {
                requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                requireActivity().getWindow().setStatusBarColor(ContextCompat.getColor(requireActivity(), R.color.nav_bar_bg_color));

                if (isVideoPlaying && isVideoFullScreen) {
                    googleEventTracker.logEvent("DAI Livestream Event", "rotateVertical", daiEventLabel, 0L);
                }
            }
        }

    }

    /**
     * PIP actions are set before entering PIP so the small window shows the right button. The
     * controller is hidden and disabled so it does not draw in PIP, and onResume turns it back on
     * later.
     */
    void minimize() {
        isPIPMode = true;
        updatePlayPauseAction();
        mVideoView.hideController();
        mVideoView.setUseController(false);
        ((HurricanesLandingActivity) requireActivity()).enterPIP(sourceRectHint);
    }

    /**
     * FULL_SENSOR lets the device rotate freely; turning to landscape then makes
     * onConfigurationChanged set the fullscreen flag.
     */
    private void setVideoToFullScreenPortrait() {
        googleEventTracker.logEvent("DAI Livestream Event", "openFullScreen", daiEventLabel, 0L);
        requireActivity().getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        requireActivity().getWindow().setStatusBarColor(ContextCompat.getColor(requireActivity(), R.color.nav_bar_bg_color));
        isVideoFullScreen = true;
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        ((HurricanesLandingActivity) requireActivity()).setVideoToFullScreen(videoWidth);

    }

    /**
     * The flag is cleared first, so the portrait change caused by the lock below does not undo
     * full screen again. If the player is already null, switchPlayerView throws, the exception is
     * only printed, and the orientation and flag changes already made stay in place.
     */
    public void setVideoToPinnedState(FrameLayout pinnedVideoContainer, NestedScrollView scrollView, View parentVideoPlayerView) {
        try {
            isVideoFullScreen = false;
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Landscape set FLAG_FULLSCREEN; the portrait change that follows sees isVideoFullScreen
            // already false and leaves the flag, so it is cleared here.
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            mVideoPlayer.switchPlayerView(rootView.findViewById(R.id.videoView));
            mVideoView.bringToFront();
            mVideoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Removes every child of the container, including the video view, and stops bus delivery.
     */
    public void resetView() {
        mParentLayout.removeAllViews();
        EventBus.getDefault().unregister(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivFullScreenPortLive:
                setVideoToFullScreenPortrait();
                break;

            case R.id.btnMute:
                // The first argument is true when the volume is above zero, so a tap on an audible
                // player asks to mute and a tap on a silent one asks to unmute.
                if (mVideoPlayer != null)
                    mVideoPlayer.muteAudio(mVideoPlayer.getVolume() > 0, mVideoView.findViewById(R.id.btnMute));
                break;

            case R.id.exo_play_live:
                // Play and pause swap visibility so only one of the two buttons shows at a time.
                mVideoView.findViewById(R.id.exo_pause_live).setVisibility(View.VISIBLE);
                mVideoView.findViewById(R.id.exo_play_live).setVisibility(View.GONE);
                mVideoPlayer.play();
                break;

            case R.id.exo_pause_live:
                mVideoView.findViewById(R.id.exo_play_live).setVisibility(View.VISIBLE);
                mVideoView.findViewById(R.id.exo_pause_live).setVisibility(View.GONE);
                // The buttons swap even when the player is not playing; pause is called only when
                // it is.
                if (mVideoPlayer.isPlaying()) {
                    mVideoPlayer.pause();

                }
                break;

            case R.id.closeBtnLive:
                // Closing only posts an event; the fragment does not remove itself.
                EventBus.getDefault().post(ScreenMode.PLAYKIT_FRAGMENT_CLOSE);
                break;
            case R.id.ccbtnLive:
                toggleCC();
                break;
            case R.id.pipBtn:
                // When Utils.getPIPModeSettings returns MODE_ERRORED, the system PIP settings screen
                // for this package opens instead of entering PIP. The controller is re-enabled
                // because the video keeps its normal window.
                if (Utils.getPIPModeSettings(requireContext()) == AppOpsManager.MODE_ERRORED) {
                    // The package: URI points the settings screen at this app's own PIP
                    // permission.
                    startActivity(new Intent(Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS, Uri.parse("package:" + HurricanesApplication.getInstance().getPackageName())));
                    mVideoView.setUseController(true);
                } else
                    minimize();
                break;
        }
    }

    public boolean isVideoFullScreen() {
        return isVideoFullScreen;
    }

    /**
     * Flips the caption flag and shows or hides the subtitle view; the caption button stays shown.
     */
    private void toggleCC() {
        isCcEnabled = !isCcEnabled;
        if (isCcEnabled) {
            subtitleView.setVisibility(View.VISIBLE);
            mVideoView.findViewById(R.id.ccbtnLive).setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
            mVideoView.findViewById(R.id.ccbtnLive).setVisibility(View.VISIBLE);
        }
    }

    /**
     * TextUtils.equals is null-safe: ("a", "a") gives true, (null, null) gives true, and ("a",
     * null) gives false.
     */
    public boolean isSameVideo(String url) {
        return TextUtils.equals(url, streamURL);
    }

    /**
     * Repeats the onCreateView setup with a fresh player and wrapper on the existing views.
     * getContext returns null if the fragment is detached, and that null is then passed to both
     * constructors.
     */
    public void restartVideo() {
        if (mVideoPlayer != null)
            mVideoPlayer.release();
        hlsAdsWrapper = null;
        mVideoPlayer = null;
        googleEventTracker = HurricanesConfiguration.getInstance().getGaTracker();
        mVideoPlayer = new HLSPlayer(getContext(), mVideoView, googleEventTracker, daiEventLabel, progressBar, subtitleView);
        mVideoPlayer.enableControls(false);
        hlsAdsWrapper = new HLSAdsWrapper(getContext(), mVideoView, mVideoPlayer, (ViewGroup) adViewHolder, googleEventTracker, daiEventLabel, progressBar, descriptionURL, checkAdCounter, this);
        hlsAdsWrapper.requestAndPlayAds(streamURL);
        double playPosition = 0;
        if (mBookmarks.containsKey(mVideoListItem.getId())) {
            playPosition = mBookmarks.get(mVideoListItem.getId());
        }
        mVideoPlayer.setCanSeek(true);

    }

    /**
     * Keeps three things in step: the player, the PIP action (play icon, codes 1) and the
     * controller buttons. Nothing happens after the player has been released.
     */
    public void pauseVideo() {
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
            ((HurricanesLandingActivity) requireActivity()).updatePipActions(1, android.R.drawable.ic_media_play, 1);
            mVideoView.hideController();
            mVideoView.findViewById(R.id.exo_pause_live).setVisibility(View.GONE);
            mVideoView.findViewById(R.id.exo_play_live).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors pauseVideo: it plays, sets the pause icon with codes 2 and shows the pause button.
     */
    public void playVideo() {
        if (mVideoPlayer != null) {
            mVideoPlayer.play();
            ((HurricanesLandingActivity) requireActivity()).updatePipActions(2, android.R.drawable.ic_media_pause, 2);
            mVideoView.hideController();
            mVideoView.findViewById(R.id.exo_pause_live).setVisibility(View.VISIBLE);
            mVideoView.findViewById(R.id.exo_play_live).setVisibility(View.GONE);
        }
    }


    /**
     * Returns null until the video view has been laid out at least once.
     */
    public Rect getRect() {
        return sourceRectHint;
    }

    /**
     * Controller visibility changes need no handling; the callback is present because the listener
     * interface requires it.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
    }
}
