/*
 * Drives the app's home screen: a sorted storm list, a Tropics section of up to three tabs with
 * maps or HTML text, display ads, in-app message cards, and a live stream thumbnail that opens an
 * HLS player child fragment with full-screen and picture-in-picture modes. onCreateView calls
 * handleIntent, which binds the shared Presenter and draws the cached landing and live stream
 * data; it then calls onWeatherUpdate. Later landing data arrives through onLandingResponse, from
 * swipe refresh, refresh(), or the reload decision in onStart. onStart and onStop record when the
 * screen was left, and EventBus ScreenMode events close or re-pin the player. handleIntent must
 * run before any method that touches mPresenter.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.Gson;
import com.belnotra.androidhurricanesapp.DIAPlayer.HLSPlayerFragment;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.ScreenMode;
import com.belnotra.androidhurricanesapp.model.adapters.InAppMessagesAdapter;
import com.belnotra.androidhurricanesapp.model.adapters.StormItemListAdapter;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.model.response.LiveStream;
import com.belnotra.androidhurricanesapp.model.response.PageNodeResponse;
import com.belnotra.androidhurricanesapp.model.response.PageTabResponse;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.model.wLivestream.Asset;
import com.belnotra.androidhurricanesapp.model.wLivestream.WLivestream;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.LandingResponseListener;
import com.belnotra.androidhurricanesapp.utils.HurricaneAdUtil;
import com.belnotra.androidhurricanesapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Receives landing data as the LandingResponseListener passed to sendApiRequest, and image results
 * as the Volley ImageListener passed to downloadImageBitmapThroughVolley.
 */
public class HomeFragment extends Fragment implements LandingResponseListener, ImageLoader.ImageListener {
    /**
     * Filled in onCreateView from the cached view, so it lives as long as that view does.
     */
    public RecyclerView stormRecyclerView;
    /**
     * Inflated only once: onCreateView reuses it when the fragment's view is created again, so
     * views and tags set by earlier responses are still there.
     */
    public View view;
    /**
     * The player child fragment currently or last shown. closeVideoPlayer releases it but leaves
     * the field set, so later checks also test isAdded().
     */
    public HLSPlayerFragment hlsPlayerFragment;
    /**
     * Set in handleIntent. onStart, onStop, the swipe listener and the tab click listener all
     * assume it is no longer null.
     */
    private Presenter mPresenter = null;
    private List<StormResponse> stormResponses;
    private List<RelativeLayout> mStormViews = new ArrayList<>();
    private RelativeLayout mLiveStreamBarView = null;
    private TextView watchLiveTextView;
    private LiveStream mLiveStream = null;
    private String mBitmapKey;
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * Set true in handleIntent so that the first onStart after view creation skips its reload
     * decision, because onCreateView has just drawn the cached data.
     */
    private boolean isOnCreated = false;
    private String navigationSource;
    /**
     * Read from the "refresh" argument. Only when it is true is the "uri" argument treated as a
     * storm id to open.
     */
    private boolean isRefresh;
    private RelativeLayout liveTitleLayout;
    private AudioManager audioManager = null;
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener;
    String lastMessageId = "";
    private FrameLayout videoFrameLayout;
    private LinearLayout adParent;
    /**
     * Refers to the activity's own content card list, not a copy. checkAndParseInAppMessage
     * reassigns it on each call.
     */
    private List<BrazeContentCard> messageList = new ArrayList<>();
    /**
     * Created on the thread that constructs the fragment, normally the main thread, so the polling
     * runnable runs there too.
     */
    private final Handler handlerInAppMessage = new Handler();
    /**
     * Polls for message cards while the screen is visible: onResume starts it after 100 ms and
     * onStop removes it.
     */
    private Runnable runnableInAppMessage = new Runnable() {

        @Override
        public void run() {
            // fetch the latest content cards
            ((HurricanesLandingActivity) requireActivity()).fetchContentCards();
            // The card list is only re-rendered when a Carnival SDK key is configured. Without one
            // the cards are still fetched but never redrawn here.
            if (!TextUtils.isEmpty(HurricanesConfiguration.getInstance().getCarnivalSDKKey())) {
                checkAndParseInAppMessage(view);
            }

            // Reposts itself so that it runs every 60 000 ms, which is one minute, until onStop
            // removes the callback.
            handlerInAppMessage.postDelayed(this, 60000L);

        }
    };
    private RelativeLayout videoHolderLayout;


    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments Bundle starts out empty, so "refresh" reads as false and "uri" as null until a
     * caller fills them in.
     */
    public static HomeFragment newInstance() {
        Bundle bundle = new Bundle();
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    /**
     * Sets status bar drawing and colour on the host window as soon as the fragment attaches,
     * before any view exists.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Window window = Objects.requireNonNull(requireActivity().getWindow());
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(requireActivity(), R.color.nav_bar_bg_color));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);


    }

    /**
     * Redraws every data-driven section from cached state: the live stream, landing data and
     * message cards. It then hides the spinner that refresh() shows.
     */
    public void onWeatherUpdate() {

        // Reads the live stream JSON stored in HurricanesConfiguration rather than requesting it
        // again.
        setLiveStreamVideos(HurricanesConfiguration.getInstance().getLiveStreamResponse(), true);
        onLandingResponse(mPresenter.getLandingResponse());
        checkAndParseInAppMessage(view);
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Builds the Tropics section from the presenter's tropics response and then loads its two ad
     * slots. Any exception, such as a missing tropics response, skips the rest of the section.
     */
    private void displayTropics() {
        //Tropics
        try {
            // The number of tabs must not exceed three, because only three tab views exist in the
            // layout array below.
            int tabCount = mPresenter.getTropicsResponse().getPageTabs().size();
            LinearLayout linearLayout = view.findViewById(R.id.tropicsLayout);
            linearLayout.setVisibility(View.VISIBLE);
            final View[] layoutTab = {
                    linearLayout.findViewById
                            (R.id.layout_tab_1),
                    linearLayout.findViewById(R.id.layout_tab_2),
                    linearLayout.findViewById(R.id.layout_tab_3)};
            // Tab i is paired with the i-th layout view, so tabs beyond the page-tab count keep
            // whatever content they had before.
            for (int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
                setTropicsTabData(layoutTab[tabIndex], tabIndex);
            }
            setAdview(linearLayout.findViewById(R.id.adLayout), linearLayout.findViewById(R.id.ad_divider));
            setAdview(linearLayout.findViewById(R.id.adLayoutSatellite), linearLayout.findViewById(R.id.ad_1_divider));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sizes the tab's map to the screen width and then renders each node of the tab's "Tropics"
     * page tab. Image nodes fill the map and wire up its zoom click; text nodes load HTML into the
     * WebView.
     */
    private void setTropicsTabData(@NonNull View hurricaneTabRoot, int tabIndex) {
        try {

            ImageView hurricanePageTabMapView = hurricaneTabRoot.findViewById(R.id.hurricane_tab_map);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;

            // The multiplication runs before the integer division so that precision is kept. For
            // example, a width of 1080 px with a height-to-width ratio of 9:16 gives 1080*9/16 =
            // 607 px.
            int height = screenWidth * Constants.MAP_HEIGHT_RATIO / Constants.MAP_WIDTH_RATIO;
            RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(screenWidth, height);
            Log.v("BelnoTra", "PageTabAdapter set map width = " + screenWidth + " , height = " + height);
            hurricanePageTabMapView.setLayoutParams(mapParams);
            WebView hurricanePageTabWebView = hurricaneTabRoot.findViewById(R.id.hurricane_tab_web_view);

            HurricaneUtility.setLayerType(hurricanePageTabWebView);
            ImageButton hurricanePageTabImageButton = hurricaneTabRoot.findViewById(R.id.hurricane_tab_magnifier_button);
            TextView textViewTitle = hurricaneTabRoot.findViewById(R.id.tab_title);
            textViewTitle.setVisibility(View.VISIBLE);
            //Store map title for each tab
            textViewTitle.setText(mPresenter.getPageTabText("Tropics", tabIndex));

            // The tab is found by the section name "Tropics" and its index. A null result leaves
            // the tab with just its title.
            PageTabResponse pageTabResponse = mPresenter.getPageTabResponse("Tropics", tabIndex);

            if (pageTabResponse != null) {
                Log.v("BelnoTra", "PageTabAdapter : response is available");
                List<PageNodeResponse> pageNodeResponses = pageTabResponse.getPageTabNodes();
                if (pageNodeResponses != null && !pageNodeResponses.isEmpty()) {


                    // Nodes are handled in order. When a tab has several image nodes, the last one
                    // sets the map image and the tags.
                    for (PageNodeResponse pageNodeResponse : pageNodeResponses) {
                        Object nodeType = pageNodeResponse.getNodeType();

                        // The node type is declared as Object, so only String types are matched.
                        // Any other type is skipped.
                        if (nodeType instanceof String) {
                            if (((String) nodeType).equalsIgnoreCase("image")) {
                                synchronized (this) {
                                    // This key is overwritten a few lines below with the image
                                    // URL, which is the value that remains.
                                    mBitmapKey = "Tropics" + "_" + tabIndex;
                                    hurricanePageTabMapView.setImageResource(R.drawable.loading);

                                    hurricanePageTabImageButton.setVisibility(View.VISIBLE);
                                    String[] imageUrls = {pageNodeResponse.getNodeSrc()};

                                    // Glide loads the image asynchronously into the map view and
                                    // replaces the loading drawable set above.
                                    Glide.with(requireActivity()).load(imageUrls[0]).centerInside().into(hurricanePageTabMapView);
                                    mBitmapKey = imageUrls[0];
                                    // The tab index goes under a keyed tag and the image URL in
                                    // the tag. mOnClickListener reads the index back into
                                    // getPageTabs() and the tag as the BitmapKey extra, so both
                                    // must stay in step with the tab loop. The ids stay, so the
                                    // next landing response finds these views again.
                                    hurricanePageTabMapView.setTag(R.id.hurricane_tab_map, tabIndex);
                                    hurricanePageTabImageButton.setTag(R.id.hurricane_tab_map, tabIndex);
                                    hurricanePageTabMapView.setTag(imageUrls[0]);
                                    hurricanePageTabImageButton.setTag(imageUrls[0]);
                                    hurricanePageTabImageButton.setOnClickListener(mOnClickListener);
                                    hurricanePageTabMapView.setOnClickListener(mOnClickListener);
                                    // Also requests the bitmap through Volley at full screen width
                                    // and half the screen height, with this fragment as the
                                    // listener.
                                    mPresenter.downloadImageBitmapThroughVolley(imageUrls, this, displayMetrics.widthPixels, displayMetrics.heightPixels / 2);
                                }
                            } else if (((String) nodeType).equalsIgnoreCase("text")) {

                                // Text nodes make the WebView visible. Its HTML is prefixed with a
                                // stylesheet link that resolves against the app's assets folder
                                // through the base URL below.
                                hurricanePageTabWebView.setVisibility(View.VISIBLE);
                                String text = "<link rel=\"stylesheet\" type=\"text/css\" href=\"HTMLstyling.css\" />"
                                        + pageNodeResponse.getNodeText();

                                hurricanePageTabWebView.getSettings().setJavaScriptEnabled(true);
                                hurricanePageTabWebView.loadDataWithBaseURL("file:///android_asset/", text, "text/html",
                                        "utf-8", null);
                            }

                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads the refresh flag, inflates the layout once, finds the views, sets up swipe refresh,
     * then binds the presenter and cached data in handleIntent before drawing everything in
     * onWeatherUpdate.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isRefresh = bundle.getBoolean("refresh", false);
        }
        // When the fragment comes back from the back stack, the earlier view is returned as is,
        // keeping the state already drawn in it.
        if (view == null) {
            view = inflater.inflate(R.layout.home_fragment, container, false);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setInitialPrefetchItemCount(6);

        videoFrameLayout = view.findViewById(R.id.met_video_container);
        liveTitleLayout = view.findViewById(R.id.live_title_layout);
        watchLiveTextView = view.findViewById(R.id.watchLiveTextView);
        videoHolderLayout = view.findViewById(R.id.video_layout);
        stormRecyclerView = view.findViewById(R.id.stormRecyclerView);

        mLiveStreamBarView = view.findViewById(R.id.landing_stream_bar_layout);
        LinearLayout linearLayout = view.findViewById(R.id.activity_main_root_layout);

        adParent = view.findViewById(R.id.adLayout);
        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        mSwipeContainer.setOnRefreshListener(() -> {
            // With no network the spinner is stopped at once. Otherwise a fresh landing request is
            // sent, and its response comes back to onLandingResponse, which stops the spinner.
            if (!mPresenter.isNetworkAvailable()) {
                mSwipeContainer.setRefreshing(false);

            } else {
                mPresenter.sendApiRequest(this, true, null, requireActivity());
                mPresenter.hideProgress();


            }
        });
        // Configure the refreshing colors
        mSwipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // navigate to storm page in case of pushintent with stormid
        handleIntent(getArguments());

        // Must follow handleIntent, which assigns mPresenter. onWeatherUpdate calls
        // mPresenter.getLandingResponse().
        onWeatherUpdate();
        return view;
    }

    @Override
    public void onResume() {
        // Starts the message-card poll 100 ms after the screen resumes and refreshes the home
        // native ad each time the screen returns.
        handlerInAppMessage.postDelayed(runnableInAppMessage, 100);
        new HurricaneAdUtil().loadCustomNativeAds2(getContext(), HurricaneAdUtil.NATIVE_HOME_CURRENT, view);
        super.onResume();
    }

    /**
     * Shows the activity's current content cards in the in-app message list and builds a new
     * adapter on each call. A null or empty list hides the list.
     */
    private void checkAndParseInAppMessage(View view) {
        try {
            // The cast assumes the host is HurricanesLandingActivity. Any failure here is caught,
            // which leaves the list as it was.
            messageList = ((HurricanesLandingActivity) requireActivity()).contentCardArrayList;
            RecyclerView inAppMessageRecycler = view.findViewById(R.id.in_app_message_list);
            if (messageList != null && messageList.size() > 0) {
                inAppMessageRecycler.setVisibility(View.VISIBLE);
                inAppMessageRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
                InAppMessagesAdapter inAppMessagesAdapter = new InAppMessagesAdapter(requireActivity(), messageList);
                inAppMessageRecycler.setVisibility(View.VISIBLE);
                inAppMessageRecycler.setAdapter(inAppMessagesAdapter);
            } else {
                inAppMessageRecycler.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Handle intent for push navigation
     *
     * @param arguments the fragment's arguments
     */
    public void handleIntent(Bundle arguments) {
        // Binds the shared Presenter, draws cached landing and live stream data, and, for a
        // refresh launch that carries a "uri" argument, opens that storm or the error page.
        Log.v("BelnoTra", "MainActivity : handleIntent() START");
        String url = null;
        if (arguments != null) {
            url = arguments.getString("uri");
        }
        // All later presenter calls in this class go through this instance, so this assignment
        // must happen before onStart and before any refresh.
        mPresenter = Presenter.getInstance(requireActivity());
        mPresenter.setContext(requireContext());
        // Tells the next onStart that the data has just been drawn, so it does not reload or
        // redraw it.
        isOnCreated = true;
        onLandingResponse(mPresenter.getLandingResponse());
        onLiveStreamResponse(HurricanesConfiguration.getInstance().getLiveStreamResponse());
        // Both conditions are needed: with a default newInstance Bundle, isRefresh is false and
        // url is null, so no navigation happens.
        if (isRefresh && url != null) {
            handlePushMessage(url);
        }

    }

    /**
     * Looks for the storm id in the presenter's storm list. A match opens TropicsFragment on the
     * "Storms" page with that id and selects tab 1. No match, including an empty or null list,
     * opens ErrorFragment in notification soft-landing mode and selects tab 0.
     */
    private void handlePushMessage(String stormId) {
        // Assign a flag for telling if intent is handled for Storm Detail Page
        boolean isStormIdAvailable = false;
        List<StormResponse> stormResponses = mPresenter.getStormResponses();
        if (stormResponses != null && !stormResponses.isEmpty()) {
            for (int index = 0; index < stormResponses.size(); index++) {
                // Ids are compared ignoring case, so "AL05" and "al05" count as the same storm.
                if (stormResponses.get(index).getId().equalsIgnoreCase(stormId)) {
                    isStormIdAvailable = true;
                    break;
                }
            }
        }
        if (isStormIdAvailable) {
            TropicsFragment tropicsFragment = TropicsFragment.newInstance();

            // The transaction is committed with state loss allowed, so it can run even after the
            // activity has saved its state.
            FragmentTransaction transaction = ((HurricanesLandingActivity) requireContext()).getSupportFragmentManager().beginTransaction();
            transaction.show(tropicsFragment);
            transaction.replace(R.id.layout_container, tropicsFragment, "");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();

            Bundle bundle = new Bundle();
            bundle.putString("StormId", stormId);
            bundle.putString("PageName", "Storms");

            // The commit is scheduled rather than run at once, so arguments set right after it
            // still reach the fragment before it is created.
            tropicsFragment.setArguments(bundle);
            ((HurricanesLandingActivity) requireContext()).markTabAsSelected(1);
        }

        // In case, no stormId is present
        else {
            ErrorFragment errorFragment = ErrorFragment.newInstance();

            FragmentTransaction transaction = ((HurricanesLandingActivity) requireContext()).getSupportFragmentManager().beginTransaction();
            transaction.show(errorFragment);
            transaction.replace(R.id.layout_container, errorFragment, "");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();

            Bundle bundle = new Bundle();
            // The error page reads this mode to tell it was reached from a notification.
            bundle.putInt("SoftLandingMode", Constants.SOFT_LANDING_MODE_NOTIFICATION);

            errorFragment.setArguments(bundle);
            ((HurricanesLandingActivity) requireContext()).markTabAsSelected(0);
        }

    }

    /**
     * Parses the live stream JSON and shows the first asset's thumbnail, title and play button. It
     * hides the video section when there are no assets. The shouldAutoPlay flag is not read here.
     */
    public void setLiveStreamVideos(String responseValue, boolean shouldAutoPlay) {
        // Posting with a zero delay runs the body on a later pass of the calling thread's looper,
        // after the current call stack has finished.
        new Handler().postDelayed(() -> {
            try {
                view.findViewById(R.id.progressBar).setVisibility(View.GONE);

                // A null or malformed string throws here and is caught, so the video section keeps
                // its previous state.
                JSONObject jsonObject = new JSONObject(responseValue);
                WLivestream wLivestream = new Gson().fromJson(jsonObject.toString(), WLivestream.class);

                // Only the first asset is used. Any further assets in the response are ignored.
                if (wLivestream != null && wLivestream.getAssets().size() > 0) {
                    ArrayList<Asset> assetsList = new ArrayList<>();
                    assetsList.add(wLivestream.getAssets().get(0));

                    videoHolderLayout.setVisibility(View.VISIBLE);
                    Asset asset = assetsList.get(0);
                    String thumbUrl = asset.getImage();
                    String label = asset.getTitle();
                    ImageView thumbImageView = view.findViewById(R.id.videoThumbImageView);
                    Utils.setImageAspectRatio((HurricanesLandingActivity) requireActivity(), thumbImageView);


                    Glide.with(requireContext()).load(thumbUrl).centerInside().into(thumbImageView);

                    // Each call replaces the play button's listener, so a click plays the asset
                    // from the most recent response.
                    view.findViewById(R.id.playIconImageView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Asset asset = assetsList.get(0);
                            String videoUrl = asset.getUrl();
                            String title = asset.getTitle();

                            // Playback is attempted only when the URL contains "m4v" or "m3u8"
                            // anywhere. For example, a URL ending in .m3u8 plays, while one ending
                            // in .mp4 shows the "not supported" toast.
                            if (!TextUtils.isEmpty(videoUrl) && (videoUrl.contains("m4v") || videoUrl.contains("m3u8"))) {
                                addVideoPlayer(videoUrl, true, false, true, "", title);
                            } else {
                                Toast.makeText(requireContext(), "Video URI not supported", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                    // With a null or empty title, the title row keeps its previous visibility.
                    if (label != null && !TextUtils.isEmpty(label)) {
                        liveTitleLayout.setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.watchLiveTextView)).setText(label);
                    }


                } else {
                    // With no assets, both the title row and the thumbnail holder are hidden.
                    liveTitleLayout.setVisibility(View.GONE);

                    videoHolderLayout.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }, 0);

    }

    /**
     * Requests music-stream audio focus and, only if it is granted, asks the activity to set up
     * the HLS player. Only videoUrl, isNewFragment, enableBackScreen, backImageUrl and title are
     * passed on.
     */
    private void addVideoPlayer(String videoUrl, boolean autoPlay, boolean isNewFragment, boolean enableBackScreen, String backImageUrl, String title) {
        // The listener is kept in a field so that removeAudioFocusAndScreenOff can later give up
        // the same focus request.
        audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
            }
        };
        // A denied request means nothing is played and a toast is shown instead.
        int result = Objects.requireNonNull(audioManager).requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            ((HurricanesLandingActivity) requireContext()).initialiseHALSPlayer(videoUrl, isNewFragment, enableBackScreen, backImageUrl, title);
        } else {
            Toast.makeText(requireContext(), R.string.unable_to_play_video, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Set Ad view with given adlayout
     *
     * @param adLayout
     */
    private void setAdview(LinearLayout adLayout, View adDivider) {

        // Puts a 350 by 250 ad in the given layout, with ad unit id and "pos" targeting from
        // configuration. When the ad loads it shows the divider; when it fails it only changes the
        // layout gravity.
        adLayout.setVisibility(View.VISIBLE);
        AdManagerAdView adView = new AdManagerAdView(requireContext());
        // AdSize is measured in density-independent pixels, so this slot looks the same size on
        // any screen density.
        adView.setAdSizes(new AdSize(350, 250));
        adView.setAdUnitId(HurricanesConfiguration.getInstance().getmAdTag());
        adView.setForegroundGravity(Gravity.CENTER);
        com.google.android.gms.ads.admanager.AdManagerAdRequest.Builder builder = new com.google.android.gms.ads.admanager.AdManagerAdRequest.Builder();
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Clearing the layout first means repeated landing responses replace the ad instead of
        // stacking another one.
        adLayout.removeAllViews();
        adLayout.addView(adView, adViewParams);

        builder.addCustomTargeting("pos", "Display0");
        adView.loadAd(builder.build());
        // The listener is attached after loadAd. Loading is asynchronous, so its callbacks still
        // reach this listener.
        adView.setAdListener(new AdListener() {
            // A single params object per ad slot, shared by both callbacks, which only change its
            // gravity.
            final LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                super.onAdFailedToLoad(errorCode);

                adLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                adLayout.setLayoutParams(adLayoutParams);
                if (errorCode != null) {
                    if (!TextUtils.isEmpty(errorCode.getMessage())) {
                        Log.d("HurricaneLandingActivity", "onAdFailedToLoad: error code: " + errorCode.getMessage());

                    }
                }
            }

            @Override
            public void onAdLoaded() {

                adLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                adLayout.setLayoutParams(adLayoutParams);
                super.onAdLoaded();
                adDivider.setVisibility(View.VISIBLE);
                // The padding view is shown only for the storm-list ad slot. The two Tropics slots
                // use other ids.
                if (adLayout.getId() == view.findViewById(R.id.adLayout1).getId()) {
                    view.findViewById(R.id.padding).setVisibility(View.VISIBLE);
                }

                Log.d("HurricaneLandingActivity", "onAdLoaded: ");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {

        super.onStart();
        // Registered here and unregistered in onStop, so ScreenMode events reach onEvent only
        // while the screen is started.
        EventBus.getDefault().register(this);
        navigationSource = HurricanesApplication.getInstance().getNavigationSource();

        mPresenter.setContext(requireContext());

        // Tagging Google Analytics for each Fragment
        if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
            HurricanesConfiguration.getInstance().getGaTracker().logScreen("Landing Page");
        }
        Log.v("BelnoTra", "Analytics sendView = Landing Page");


        // The time elapsed since onStop last recorded the minimize time, or since the last onStart
        // if no stop happened in between.
        long appClosingDuration = System.currentTimeMillis() - mPresenter.getAppMinimizedAt();


        // The first start after view creation is skipped, because handleIntent has just drawn the
        // cached data.
        if (!isOnCreated) {
            // When returning to the full-size window with a player, its on-screen controls are
            // turned back on, since entering picture-in-picture turned them off.
            if (hlsPlayerFragment != null && !requireActivity().isInPictureInPictureMode() &&
                    view.findViewById(R.id.my_player) != null) {
                PlayerView playerView = view.findViewById(R.id.my_player);
                playerView.setUseController(true);
            }
            // A new request is sent only after the screen has been away longer than the current
            // minimum interval. Otherwise the cached response is drawn again.
            if (appClosingDuration > mPresenter.getLandingRequestMinTimeInterval()) {
                mPresenter.sendApiRequest(this, true, null, requireActivity());
            } else {
                onLandingResponse(mPresenter.getLandingResponse());
            }
        }

        isOnCreated = false;
        mPresenter.setAppMinimized(false);
        // Both values are overwritten again in onStop, so after a return from the background, the
        // background interval is the one that is compared.
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY);
    }


    /**
     * Autoplay live stream
     */
    public void autoplayLiveStream() {
        // Plays the first live stream asset at once, using the stored response. It uses the same
        // URL check and the same title display as the thumbnail's play button.
        try {
            JSONObject jsonObject = new JSONObject(HurricanesConfiguration.getInstance().getLiveStreamResponse());
            WLivestream wLivestream = new Gson().fromJson(jsonObject.toString(), WLivestream.class);

            if (wLivestream != null && wLivestream.getAssets().size() > 0) {
                ArrayList<Asset> assetsList = new ArrayList<>();
                assetsList.add(wLivestream.getAssets().get(0));

                Asset asset = assetsList.get(0);
                String videoUrl = asset.getUrl();
                String title = asset.getTitle();

                if (!TextUtils.isEmpty(videoUrl) && (videoUrl.contains("m4v") || videoUrl.contains("m3u8"))) {
                    addVideoPlayer(videoUrl, true, false, true, "", title);
                } else {
                    Toast.makeText(requireContext(), "Video URI not supported", Toast.LENGTH_SHORT).show();
                }


                // The title row is shown even when the URL was rejected and the toast was
                // displayed.
                liveTitleLayout.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.watchLiveTextView)).setText(title);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Record when the app was minimized and pause the player if needed
     */
    // onStop life cycle method is invoked when activity is minimize
    @Override
    public void onStop() {
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        mPresenter.setLocationDialogToBeShown(true);
        // Playback is paused when leaving the screen in picture-in-picture mode, or when the PiP
        // setting reads MODE_ERRORED, the value for which the PiP button opens system settings.
        if (hlsPlayerFragment != null && hlsPlayerFragment.isAdded() && (requireActivity().isInPictureInPictureMode() || Utils.getPIPModeSettings(requireContext()) == AppOpsManager.MODE_ERRORED)) {
            hlsPlayerFragment.pauseVideo();
        }
        // Records when the screen was left. onStart compares this time with the background
        // interval set just below to decide whether to reload.
        mPresenter.setAppMinimized(true);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACKGROUND);
        // Stops the one-minute message-card poll that onResume started.
        handlerInAppMessage.removeCallbacks(runnableInAppMessage);
        super.onStop();
    }

    /**
     * Switches the home layout to full-screen video. It blocks scrolling, turns off swipe refresh,
     * hides the ads and the thumbnail, moves the player output into my_player, and hides the
     * bottom navigation. The orientation value is not read.
     */
    public void setVideoToFullScreen(int orientation) {
        // A touch listener that returns true consumes every event, so the scroll view cannot
        // scroll while the video is full screen.
        view.findViewById(R.id.scroll_view).setOnTouchListener((v, event) -> true);
        view.findViewById(R.id.adaptiveAdHolderSponsor).setVisibility(View.GONE);
        view.findViewById(R.id.shadow).setVisibility(View.GONE);
        mSwipeContainer.setRefreshing(false);
        mSwipeContainer.setEnabled(false);
        adParent.setVisibility(View.GONE);
        view.findViewById(R.id.video_layout).setVisibility(View.GONE);
        view.findViewById(R.id.player_view_holder).setVisibility(View.VISIBLE);

        PlayerView playerView = view.findViewById(R.id.my_player);
        // The existing player now renders into the full-screen PlayerView, so playback continues
        // without restarting.
        hlsPlayerFragment.getmVideoPlayer().switchPlayerView(playerView);


        playerView.setUseController(true);
        // The controls hide after 5000 ms, which is five seconds, without touch.
        playerView.setControllerShowTimeoutMs(5000);
        setOnClickListenersForController(playerView);

        ((HurricanesLandingActivity) requireActivity()).toggleBottomNavigationVisibility(false);


    }

    /**
     * Sets up the full-screen player's custom buttons: exit full screen, picture-in-picture, play
     * and pause, and mute. The live close button is hidden in this mode.
     */
    private void setOnClickListenersForController(@NonNull PlayerView playerView) {
        playerView.findViewById(R.id.closeBtnLive).setVisibility(View.GONE);


        // The full-screen toggle simply closes the player, and closeVideoPlayer turns this state
        // back into the pinned layout.
        playerView.findViewById(R.id.ivFullScreenPortLive).setOnClickListener(view -> closeVideoPlayer());


        playerView.findViewById(R.id.pipBtn).setOnClickListener(view -> {
            // When the PiP setting reads MODE_ERRORED, the button opens this package's system
            // picture-in-picture settings. Otherwise the controller is hidden and disabled before
            // the screen enters PiP.
            if (Utils.getPIPModeSettings(requireContext()) == AppOpsManager.MODE_ERRORED) {
                Intent myIntent = new Intent(Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS,
                        Uri.parse("package:" + HurricanesApplication.getInstance().getPackageName()));
                startActivity(myIntent);
                playerView.setUseController(true);

            } else {
                ((HurricanesLandingActivity) requireActivity()).isFullScreen = true;
                playerView.hideController();
                playerView.setUseController(false);
                hlsPlayerFragment.updatePlayPauseAction();
                // minimize reads the player's on-screen bounds, so it runs after the controller
                // has been hidden.
                minimize();
            }
        });

        // Play and pause swap which of the two buttons is visible, so only the action that is
        // currently possible is shown.
        playerView.findViewById(R.id.exo_play_live).setOnClickListener(view -> {
            playerView.findViewById(R.id.exo_pause_live).setVisibility(View.VISIBLE);
            playerView.findViewById(R.id.exo_play_live).setVisibility(View.GONE);
            if (hlsPlayerFragment.getmVideoPlayer() != null)
                hlsPlayerFragment.getmVideoPlayer().play();
        });
        playerView.findViewById(R.id.exo_pause_live).setOnClickListener(view -> {
            playerView.findViewById(R.id.exo_play_live).setVisibility(View.VISIBLE);
            playerView.findViewById(R.id.exo_pause_live).setVisibility(View.GONE);
            if (hlsPlayerFragment.getmVideoPlayer() != null && hlsPlayerFragment.getmVideoPlayer().isPlaying())
                hlsPlayerFragment.getmVideoPlayer().pause();
        });


        playerView.findViewById(R.id.btnMute).setOnClickListener(view -> {
            if (playerView.getPlayer() != null) {
                // The first argument is true when the current volume is above zero. For example,
                // volume 1.0 passes true, and volume 0 passes false.
                hlsPlayerFragment.getmVideoPlayer().muteAudio(playerView.getPlayer().getVolume() > 0, playerView.findViewById(R.id.btnMute));
            }
        });


    }


    /**
     * Restore the home layout after leaving full screen video
     */
    public void resetVideoFullScreen() {

        // Undoes setVideoToFullScreen. A touch listener that returns false lets the scroll view
        // handle touches again.
        view.findViewById(R.id.player_view_holder).setVisibility(View.GONE);
        view.findViewById(R.id.scroll_view).setOnTouchListener((v, event) -> false);
        mSwipeContainer.setEnabled(true);
        // The sponsor ad holder stays hidden in both modes. The home native ad is reloaded
        // instead.
        view.findViewById(R.id.adaptiveAdHolderSponsor).setVisibility(View.GONE);
        view.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
        new HurricaneAdUtil().loadCustomNativeAds2(getContext(), HurricaneAdUtil.NATIVE_HOME_CURRENT, view);


        view.findViewById(R.id.video_layout).setVisibility(View.VISIBLE);

        ((HurricanesLandingActivity) requireActivity()).toggleBottomNavigationVisibility(true);

    }

    /**
     * Close video Player
     */
    public void closeVideoPlayer() {
        // Acts only when the player fragment is attached and is still present in the child manager
        // under its tag. Otherwise it does nothing.
        if (hlsPlayerFragment != null && hlsPlayerFragment.isAdded() && getChildFragmentManager().findFragmentByTag(Constants.VIDEO_FRAGMENT) != null) {

            // From full screen, this returns to the pinned player inside the video container and
            // leaves playback running.
            if (hlsPlayerFragment.isVideoFullScreen()) {

                resetVideoFullScreen();

                hlsPlayerFragment.setVideoToPinnedState(videoFrameLayout, null, (View) view.getParent());
            } else {
                // Otherwise the player is torn down: the thumbnail is redrawn, the player
                // released, audio focus and keep-screen-on dropped, and the back stack entry that
                // added the player is popped.
                setLiveStreamVideos(HurricanesConfiguration.getInstance().getLiveStreamResponse(), false);
                hlsPlayerFragment.releaseVideoPlayer();
                removeAudioFocusAndScreenOff();
                getChildFragmentManager().popBackStack();
                // Portrait is locked once playback ends.
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoFrameLayout.setVisibility(View.GONE);
                videoHolderLayout.setVisibility(View.VISIBLE);
                view.findViewById(R.id.kalturaLayout).setVisibility(View.VISIBLE);
                ((NestedScrollView) view.findViewById(R.id.scroll_view)).smoothScrollTo(0, 0);
            }
            ((HurricanesLandingActivity) requireActivity()).toggleBottomNavigationVisibility(true);

        }
    }

    /**
     * Draws the given live stream JSON through setLiveStreamVideos.
     */
    public void onLiveStreamResponse(String responseValue) {
        setLiveStreamVideos(responseValue, true);


    }

    /**
     * Redraws the landing data: it hides old storm views, sorts and shows storms with an ad, or
     * hides the list when there are none, rebuilds Tropics, and sets the live stream bar. A null
     * response only stops the refresh spinner.
     */
    @Override
    public void onLandingResponse(LandingResponse landingResponse) {
        try {
            mSwipeContainer.setRefreshing(false);
            for (RelativeLayout storm : mStormViews) {
                storm.setVisibility(View.GONE);
            }
            if (landingResponse != null) {
                stormResponses = landingResponse.getStormResponse();
                // The field already holds the new unsorted list before sorting, so a sort failure
                // falls back to that list.
                stormResponses = sortStormResponse(stormResponses);
                mLiveStream = landingResponse.getLivestream();
                if (stormResponses != null && !stormResponses.isEmpty()) {

                    TextView countText = view.findViewById(R.id.storm_count_text);

                    countText.setVisibility(View.VISIBLE);


                    if (stormResponses.size() > 0) {
                        countText.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.count_text_divider).setVisibility(View.VISIBLE);
                        countText.setText(requireActivity().getString(R.string.currently));
                    }


                    // The storm-list ad slot is rebuilt on each response that has storms.
                    setAdview(view.findViewById(R.id.adLayout1), view.findViewById(R.id.ad_divider1));


                    // A new adapter is built for each response, so the list always reflects the
                    // latest sort.
                    StormItemListAdapter stormItemListAdapter = new StormItemListAdapter(requireActivity(),
                            stormResponses);


                    stormRecyclerView.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.weather_storm_list_layout).setVisibility(View.VISIBLE);
                    stormRecyclerView.setAdapter(stormItemListAdapter);

                } else {
                    // An earlier response's list goes away with its storms.
                    stormRecyclerView.setVisibility(View.GONE);
                    view.findViewById(R.id.weather_storm_list_layout).setVisibility(View.GONE);
                }

                // Tropics is rebuilt even when there are no storms.
                displayTropics();


                // Display livestream bar based on the last API response
                if (mLiveStream != null && mLiveStream.getLiveStreamActive().equalsIgnoreCase("true")) {

                    // The bar shows only when the live-stream flag reads "true" in any letter
                    // case.
                    if (mLiveStreamBarView != null)
                        mLiveStreamBarView.setVisibility(View.VISIBLE);

                } else
                    mLiveStreamBarView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves storms whose priority list contains the landing response's station call letters to the
     * front, keeping the original order within each group. For example, A(match), B, C(match)
     * becomes A, C, B. Any exception, such as a null list, returns the current field instead.
     */
    private List<StormResponse> sortStormResponse(List<StormResponse> stormResponses) {
        List<StormResponse> updatedStormResponse = new ArrayList<>();
        List<StormResponse> otherStormResponse = new ArrayList<>();
        try {


            for (StormResponse stormResponse : stormResponses) {
                // The station call letters come from the presenter's cached landing response, not
                // from the response being sorted.
                if (stormResponse.getPriority() != null && stormResponse.getPriority().size() > 0 && stormResponse.getPriority().contains(mPresenter.getLandingResponse().getStationCallLetters())) {
                    updatedStormResponse.add(stormResponse);
                } else {
                    otherStormResponse.add(stormResponse);
                }
            }
            if (otherStormResponse.size() > 0) {
                updatedStormResponse.addAll(otherStormResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return this.stormResponses;
        }
        return updatedStormResponse;
    }


    /**
     * Check whether the storm list contains a particular Storm id
     *
     * @param stormId
     * @return
     */
    private boolean isStormPresent(String stormId) {
        // Ids are compared ignoring case. The field must have been set by a landing response
        // before this runs.
        for (StormResponse stormResponse : stormResponses) {
            if (stormResponse.getId().equalsIgnoreCase(stormId))
                return true;
        }
        return false;
    }


    /**
     * If user press back button on home activity
     */
    public void onBackPressed() {

        // Back closes or un-fullscreens the player while one is attached. Otherwise it finishes
        // the activity.
        if (hlsPlayerFragment != null && hlsPlayerFragment.isAdded()) {
            closeVideoPlayer();
        } else requireActivity().finish();

    }

    /**
     * Starts playback of videoUrl in a new HLS child fragment inside the video container. If the
     * same URL is already loaded it restarts that video instead. A different video is closed and
     * released first. The title argument is not read.
     */
    public void initialiseHALSPlayer(String videoUrl, boolean controllerVisibility, boolean enableBack, String title, String label) {
        watchLiveTextView.setText(label);
        if (hlsPlayerFragment != null) {
            // Restarting the same URL keeps the existing fragment, its audio focus and the
            // screen-on flag.
            if (hlsPlayerFragment.isSameVideo(videoUrl)) {
                hlsPlayerFragment.restartVideo();
                return;
            } else {
                // Closing the previous player pops its back stack entry before the new one is
                // added, so only one player entry stays on the child back stack.
                closeVideoPlayer();

                hlsPlayerFragment.releaseVideoPlayer();
                removeAudioFocusAndScreenOff();
            }
        }

        videoFrameLayout.setVisibility(View.VISIBLE);
        videoHolderLayout.setVisibility(View.VISIBLE);
        view.findViewById(R.id.kalturaLayout).setVisibility(View.GONE);

        // Focus is requested again for each new player and given up in
        // removeAudioFocusAndScreenOff.
        audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
            }
        };
        int result = Objects.requireNonNull(audioManager).requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hlsPlayerFragment = HLSPlayerFragment.newInstance("", "", videoUrl, " ", " ", controllerVisibility, enableBack);
            // The screen stays on during playback. removeAudioFocusAndScreenOff clears this flag.
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The tag is what closeVideoPlayer looks up before tearing the player down.
            transaction.add(R.id.met_video_container, hlsPlayerFragment, Constants.VIDEO_FRAGMENT);
            // The back stack entry lets closeVideoPlayer remove this player with popBackStack.
            transaction.addToBackStack(Constants.VIDEO_FRAGMENT);
            transaction.show(hlsPlayerFragment);
            transaction.commitAllowingStateLoss();
        } else {
            Toast.makeText(requireActivity(), R.string.unable_to_play_video, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles player events posted on the default EventBus while this screen is started.
     */
    @Subscribe
    public void onEvent(ScreenMode event) {
        switch (event) {
            case PLAYKIT_FRAGMENT_CLOSE:

                closeVideoPlayer();

                break;
            // Only acts when the video is full screen, in which case it returns to the pinned
            // layout.
            case PLAYKIT_FRAGMENT_ORIENTATION_CHANGED:

                if (hlsPlayerFragment.isVideoFullScreen()) {

                    resetVideoFullScreen();

                    hlsPlayerFragment.setVideoToPinnedState(videoFrameLayout, null, (View) view.getParent());
                }
                break;
            // Hides the closed-caption button when the stream has no captions and the player view
            // is present.
            case CC_NOT_PRESENT:
                PlayerView playerView = view.findViewById(R.id.my_player);
                if (playerView != null)
                    playerView.findViewById(R.id.ccbtnLive).setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Does nothing unless a focus request has been made, because both fields are set only by
     * addVideoPlayer or initialiseHALSPlayer.
     */
    private void removeAudioFocusAndScreenOff(){
        if (audioManager != null && onAudioFocusChangeListener != null) {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
    }

    /**
     * Shows the spinner and sends a landing request carrying the given value. A non-null value is
     * also treated as a storm id and opened through handlePushMessage.
     */
    public void refresh(String refresh) {
        try {
            if (mPresenter != null) {
                view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

                // onWeatherUpdate hides the spinner shown above, but onLandingResponse does not.
                mPresenter.sendApiRequest(this, true, refresh, requireActivity());
                mPresenter.hideProgress();

                if (refresh != null) {
                    handlePushMessage(refresh);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * my_player may not be in the layout, so the controller is hidden only when it is found.
     */
    void hideController() {
        PlayerView playerView = view.findViewById(R.id.my_player);
        if (playerView != null) {
            playerView.hideController();
        }
    }

    /**
     * Enter picture-in-picture using the current on-screen bounds of the player
     */
    private void minimize() {
        // The player's visible bounds in window coordinates are passed to the activity for
        // picture-in-picture.
        Rect rect = new Rect();
        view.findViewById(R.id.my_player).getGlobalVisibleRect(rect);
        hideController();
        ((PlayerView) view.findViewById(R.id.my_player)).setUseController(false);
        ((HurricanesLandingActivity) requireActivity()).enterPIP(rect);
    }

    /**
     * Pause and play act only while a player fragment has been created, and both hide the
     * controller afterwards.
     */
    public void pauseExoplayer() {
        if (hlsPlayerFragment != null) {
            hlsPlayerFragment.pauseVideo();
            hideController();
        }
    }

    public void playExoplayer() {
        if (hlsPlayerFragment != null) {
            hlsPlayerFragment.playVideo();
            hideController();
        }
    }

    /**
     * Turns the full-screen player's on-screen controls on or off.
     */
    public void setUseController(boolean useController) {
        ((PlayerView) view.findViewById(R.id.my_player)).setUseController(useController);
    }

    /*IMage return*/

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

    }


    /**
     * The tag holds the image URL and the tag keyed R.id.hurricane_tab_map the tab index, both
     * set in setTropicsTabData.
     */
    private View.OnClickListener mOnClickListener = (view) -> {
        if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
            HurricanesConfiguration.getInstance().getGaTracker().logEvent("Maps", "Zoomed", null, 0L);
        }
        // The plain tag holds the image URL, which becomes the BitmapKey extra for
        // MagnifierActivity.
        mBitmapKey = (String) view.getTag();
        Intent intent = new Intent(requireContext(), MagnifierActivity.class);
        intent.putExtra("BitmapKey", mBitmapKey);
        // Loop images are cleared first, so a tab with no image node opens the magnifier with
        // none.
        mPresenter.setLoopImages(null);
        // The cast requires the keyed tag. Only the map view and the magnifier button receive this
        // listener, and both are given the tag together.
        int tabIndex = (Integer) view.getTag(R.id.hurricane_tab_map);

        // The index comes from the keyed tag given to the map view and magnifier button in
        // setTropicsTabData, so it matches the tab's position in getPageTabs().
        PageTabResponse pageTabResponse = mPresenter.getTropicsResponse().getPageTabs().get(tabIndex);
        if (pageTabResponse != null) {
            List<PageNodeResponse> pageNodeResponses = pageTabResponse.getPageTabNodes();
            if (pageNodeResponses != null && !pageNodeResponses.isEmpty()) {
                // When a tab has several image nodes, the last one's loop images are kept.
                for (PageNodeResponse pageNodeResponse : pageNodeResponses) {
                    Object nodeType = pageNodeResponse.getNodeType();
                    if (nodeType instanceof String) {
                        if (((String) nodeType).equalsIgnoreCase("image")) {
                            mPresenter.setLoopImages(pageNodeResponse.getLoopImages());
                        }
                    }
                }
            }
        }
        requireActivity().startActivity(intent);
        // Zero resources for both animations means the magnifier opens without a transition.
        requireActivity().overridePendingTransition(0, 0);


    };
}
