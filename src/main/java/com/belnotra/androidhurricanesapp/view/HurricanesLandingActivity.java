/*
 * Runs the app's landing screen: up to five storm tiles, an alert bar, a live-stream bar, a grid
 * of category tiles and a banner ad. The shared Presenter fetches the landing data and calls back
 * onLandingResponse, which rebuilds the storm tiles and the stream bar. handleIntent sends the
 * first request and sets isOnCreated, so the onStart that follows creation does not send a second
 * one. Later starts compare the time since the app was minimized against a stored interval, then
 * either request again or replay the cached response. Tile presses go through one touch listener
 * and one click listener, each of which launches the chosen screen by view id.
 */
package com.belnotra.androidhurricanesapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.PictureDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.model.response.LiveStream;
import com.belnotra.androidhurricanesapp.model.response.LiveStreamAndroid;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.LandingResponseListener;
import com.belnotra.androidhurricanesapp.presenter.location.CustomLocationManager;
import com.stepleaderdigital.reveal.Reveal;

import java.util.ArrayList;
import java.util.List;

public class HurricanesLandingActivity extends Activity implements LandingResponseListener {
    /**
     * Request code passed to requestPermissions in onCreate; onRequestPermissionsResult reacts
     * only to results carrying this code.
     */
    private static final int FINE_LOCATION_ACCESS_PERMISSION = 100;
    /**
     * Assigned only in handleIntent, which onCreate calls before any listener, menu or lifecycle
     * callback can run, so every later use sees a non-null presenter.
     */
    private Presenter mPresenter = null;
    /**
     * Filled in onCreate in the order storm_view_1 to storm_view_5, so list index i is the tile
     * for stormResponses index i and for getStormsId(i) in the click listener.
     */
    private List<RelativeLayout> mStormViews = new ArrayList<RelativeLayout>();
    private RelativeLayout mAlertBarView = null;
    private RelativeLayout mLiveStreamBarView = null;
    private TextView mAlertBarTextView = null;
    private Typeface mStormTextTypeFace = null;
    private LinearLayout mRootLayout = null;
    /**
     * Live stream taken from the latest non-null landing response; the stream bar's click handler
     * does nothing while it is null.
     */
    private LiveStream mLiveStream = null;
    /**
     * True between handleIntent, which has just sent a request, and the next onStart, which then
     * skips its own request and clears the flag.
     */
    private boolean isOnCreated = false;
    private RelativeLayout brandingBarLayout;
    private CustomLocationManager mCustomLocationManager;
    private LinearLayout adParent;
    private PublisherAdView adView;
    /**
     * Static, so it is shared by every instance and readable from other classes; the ad listener
     * sets it true on a failed load and false on a successful one.
     */
    public static boolean failedToReceiveAd;
    private HurricanesConfiguration mHurricaneConfig;
    /**
     * Kept from the last non-null landing response so isStormPresent can check a widget's storm
     * id; a null response leaves the previous list in place.
     */
    private List<StormResponse> stormResponses;
    /**
     * Copied from the application in each onStart and read in onLandingResponse to decide whether
     * to redirect to a storm page.
     */
    private String navigationSource;
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * onClickListener
     */
    private View.OnClickListener mOnClickListenerForCategories = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            if (view.getId() == R.id.storm_view_1) {
                intent = new Intent(getApplicationContext(), HurricanesPageActivity.class);
                intent.putExtra("StormId", mPresenter.getStormsId(0));
                intent.putExtra("PageName", "Storms");
            } else if (view.getId() == R.id.storm_view_2) {
                intent = new Intent(getApplicationContext(), HurricanesPageActivity.class);
                intent.putExtra("StormId", mPresenter.getStormsId(1));
                intent.putExtra("PageName", "Storms");
            } else if (view.getId() == R.id.storm_view_3) {
                intent = new Intent(getApplicationContext(), HurricanesPageActivity.class);
                intent.putExtra("StormId", mPresenter.getStormsId(2));
                intent.putExtra("PageName", "Storms");
            } else if (view.getId() == R.id.storm_view_4) {
                intent = new Intent(getApplicationContext(), HurricanesPageActivity.class);
                intent.putExtra("StormId", mPresenter.getStormsId(3));
                intent.putExtra("PageName", "Storms");
            } else if (view.getId() == R.id.storm_view_5) {
                intent = new Intent(getApplicationContext(), HurricanesPageActivity.class);
                intent.putExtra("StormId", mPresenter.getStormsId(4));
                intent.putExtra("PageName", "Storms");
            } else if (view.getId() == R.id.landing_alert_layout) {
                // The alert bar opens the notification list and also records an analytics event.
                intent = new Intent(getApplicationContext(), NotificationActivity.class);
                // Analytics
                if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                    HurricanesConfiguration.getInstance().getGaTracker()
                            .logEvent("Met Update", "Clicked", null, 0);
                }
                Log.v("BelnoTra", "Analytics sendEvent : eventCategory = Met Update , eventAction = Clicked");
            } else if (view.getId() == R.id.landing_stream_bar_layout) {
                // With no live stream yet, the intent stays null and the click does nothing.
                if (mLiveStream != null) {
                    final LiveStreamAndroid liveStreamAndroid = mLiveStream.getLiveStreamAndroid();
                    // Any one of the HLS, HDS or RTSP sources is enough to open the player; with
                    // none of them the user gets the live-stream error alert instead.
                    if (liveStreamAndroid.getHls() != null ||
                            liveStreamAndroid.getHds() != null ||
                            liveStreamAndroid.getRtsp() != null) {
                        intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                        // The player is started here rather than at the end of the method so that
                        // ActivityNotFoundException can be caught and turned into the same error
                        // alert.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("BelnoTra", e.getMessage(), e);
                            mPresenter.showAlert(getString(R.string.alert_message_live_stream_error), getString(R.string.alert_positive_text), null);
                        }
                    } else {
                        mPresenter.showAlert(getString(R.string.alert_message_live_stream_error), getString(R.string.alert_positive_text), null);
                    }
                    // Returning here keeps the trailing startActivity from launching the player a
                    // second time, since intent is non-null on the success path.
                    return;
                }
            } else if (view.getId() == R.id.activity_main_back_button) {
                finish();
            }
            // Intent is still null for the back button, for any id not listed above, and for the
            // stream bar when no stream is known.
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    /**
     * onTouchListenerForCategories
     */
    private View.OnTouchListener mOnTouchListenerForCategories = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Intent intent = null;
            if (view.getId() == R.id.tropics_watch) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.tropics_watch).setAlpha(0.2f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Without a network connection every tile shows the same alert and opens
                    // nothing; the alpha is still restored below.
                    if (!mPresenter.isNetworkAvailable()) {
                        mPresenter.showAlert(view.getContext().getString(R.string.alert_message_network_not_available), view.getContext().getString(R.string.alert_positive_text), null);
                    } else if (mPresenter.getTropicsResponse() != null) {
                        intent = new Intent(getApplicationContext(), HurricanesPageActivity.class);
                        intent.putExtra("PageName", "Tropics");
                    } else {
                        mPresenter.showAlert(view.getContext().getString(R.string.alert_message_api_response_not_available), view.getContext().getString(R.string.alert_positive_text), null);
                    }
                    // Alpha is restored after every ACTION_UP outcome, so a tile never stays
                    // dimmed after a failed check.
                    findViewById(R.id.tropics_watch).setAlpha(1f);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    findViewById(R.id.tropics_watch).setAlpha(1f);
                }
            } else if (view.getId() == R.id.local_radar) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.local_radar).setAlpha(0.2f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!mPresenter.isNetworkAvailable()) {
                        mPresenter.showAlert(view.getContext().getString(R.string.alert_message_network_not_available), view.getContext().getString(R.string.alert_positive_text), null);
                    } else {
                        intent = new Intent(getApplicationContext(), LocalRadarActivity.class);
                        intent.putExtra("Map_type", "local-radar");
                    }
                    findViewById(R.id.local_radar).setAlpha(1f);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    findViewById(R.id.local_radar).setAlpha(1f);
                }
            } else if (view.getId() == R.id.storm_tracker) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.storm_tracker).setAlpha(0.2f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!mPresenter.isNetworkAvailable()) {
                        mPresenter.showAlert(view.getContext().getString(R.string.alert_message_network_not_available), view.getContext().getString(R.string.alert_positive_text), null);
                    } else {
                        intent = new Intent(getApplicationContext(), LocalRadarActivity.class);
                        intent.putExtra("Map_type", "storm-tracker");
                    }
                    findViewById(R.id.storm_tracker).setAlpha(1f);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    findViewById(R.id.storm_tracker).setAlpha(1f);
                }
            } else if (view.getId() == R.id.plan_and_prepare) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.plan_and_prepare).setAlpha(0.2f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!mPresenter.isNetworkAvailable()) {
                        mPresenter.showAlert(view.getContext().getString(R.string.alert_message_network_not_available), view.getContext().getString(R.string.alert_positive_text), null);
                    } else {
                        intent = new Intent(getApplicationContext(), PlanAndPrepareActivity.class);
                    }
                    findViewById(R.id.plan_and_prepare).setAlpha(1f);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    findViewById(R.id.plan_and_prepare).setAlpha(1f);
                }
            } else if (view.getId() == R.id.alerts_and_settings) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.alerts_and_settings).setAlpha(0.2f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!mPresenter.isNetworkAvailable()) {
                        mPresenter.showAlert(view.getContext().getString(R.string.alert_message_network_not_available), view.getContext().getString(R.string.alert_positive_text), null);
                    } else {
                        intent = new Intent(getApplicationContext(), AlertSettingsActivity.class);
                    }
                    findViewById(R.id.alerts_and_settings).setAlpha(1f);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    findViewById(R.id.alerts_and_settings).setAlpha(1f);
                }
            } else if (view.getId() == R.id.warnings) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.warnings).setAlpha(0.2f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!mPresenter.isNetworkAvailable()) {
                        mPresenter.showAlert(view.getContext().getString(R.string.alert_message_network_not_available), view.getContext().getString(R.string.alert_positive_text), null);
                    } else if (mPresenter.getWatchesWarningResponse() != null) {
                        intent = new Intent(getApplicationContext(), HurricanesPageActivity.class);
                        intent.putExtra("PageName", "WatchesWarnings");
                    } else {
                        mPresenter.showAlert(view.getContext().getString(R.string.alert_message_api_response_not_available), view.getContext().getString(R.string.alert_positive_text), null);
                    }
                    findViewById(R.id.warnings).setAlpha(1f);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    findViewById(R.id.warnings).setAlpha(1f);
                }
            } else if (view.getId() == R.id.news) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.news).setAlpha(0.2f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!mPresenter.isNetworkAvailable()) {
                        mPresenter.showAlert(view.getContext().getString(R.string.alert_message_network_not_available), view.getContext().getString(R.string.alert_positive_text), null);
                    } else {
                        intent = new Intent(getApplicationContext(), WeatherNewsActivity.class);
                    }
                    findViewById(R.id.news).setAlpha(1f);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    findViewById(R.id.news).setAlpha(1f);
                }
            }
            // Only ACTION_UP branches assign an intent, so at most one screen opens per gesture.
            if (intent != null) {
                startActivity(intent);
            }
            // Returning true consumes ACTION_DOWN; without that the view would not receive the
            // later ACTION_UP or ACTION_CANCEL for the gesture.
            return true;
        }
    };

    /*
    * onCreate method
    * */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the screen in an order the later steps rely on: layout first, then views and
        // listeners, then handleIntent for the presenter and first request, then the location
        // manager, then the ad, which reads that location manager.
        super.onCreate(savedInstanceState);
        Log.v("BelnoTra", "MainActivity : onCreate() START");
        // Cached for initializeAdViewSettings and for the post-layout runnable at the end of
        // onCreate.
        mHurricaneConfig = HurricanesConfiguration.getInstance();
        setContentView(R.layout.activity_main);

        // Request location permission at runtime
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, FINE_LOCATION_ACCESS_PERMISSION);
            }
        }

        // If the version check has failed, this starts ForceUpdateActivity and calls finish();
        // finish() does not end onCreate, so the rest of the setup below still runs.
        checkMinVersion();

        // The metrics feed the tablet branding-bar height and the icon-row top margins.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.v("BelnoTra", "Display metrics = " + displayMetrics.toString());
        // On tablets the branding image height is the constant multiplied by display density, so
        // the constant acts as a dp value; FIT_XY then stretches the image to fill that height.
        if (getResources().getBoolean(R.bool.isTablet)) {
            ImageView brandingBarImageView = findViewById(R.id.branding_bar_image);
            if (brandingBarImageView != null) {
                RelativeLayout.LayoutParams brandingBarImageViewLayoutParams = (RelativeLayout.LayoutParams) brandingBarImageView.getLayoutParams();
                brandingBarImageViewLayoutParams.height = (int) (Constants.TABLET_BRANDING_BAR_FIX * displayMetrics.density);
                brandingBarImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        brandingBarLayout = findViewById(R.id.branding_bar_layout);
        mAlertBarTextView = findViewById(R.id.alert_bar_text);

        // Loaded once here and applied to the storm names in onLandingResponse.
        mStormTextTypeFace = Typeface.createFromAsset(getAssets(), Constants.ROBOTO_CONDENSED_BOLD);

        // The category tiles use the touch listener rather than a click listener so that they can
        // dim while pressed.
        findViewById(R.id.tropics_watch).setOnTouchListener(mOnTouchListenerForCategories);
        findViewById(R.id.local_radar).setOnTouchListener(mOnTouchListenerForCategories);
        findViewById(R.id.storm_tracker).setOnTouchListener(mOnTouchListenerForCategories);
        findViewById(R.id.plan_and_prepare).setOnTouchListener(mOnTouchListenerForCategories);
        findViewById(R.id.alerts_and_settings).setOnTouchListener(mOnTouchListenerForCategories);
        findViewById(R.id.warnings).setOnTouchListener(mOnTouchListenerForCategories);
        findViewById(R.id.news).setOnTouchListener(mOnTouchListenerForCategories);


        // The back button, alert bar and stream bar use the click listener; the storm tiles get it
        // later in onLandingResponse, once they hold data.
        findViewById(R.id.activity_main_back_button).setOnClickListener(mOnClickListenerForCategories);

        findViewById(R.id.landing_alert_layout).setOnClickListener(mOnClickListenerForCategories);
        findViewById(R.id.landing_stream_bar_layout).setOnClickListener(mOnClickListenerForCategories);

        // Each row of landing icons gets a top margin of 5% of the screen width
        LinearLayout firstRowIcons = findViewById(R.id.first_row_landing_icons_layout);
        // The margin is computed with integer arithmetic, for example 1080 px width × 5 / 100 = 54
        // px. One LayoutParams object is shared by all three rows, so a later change to it affects
        // every row.
        int topPadding = 5;
        LinearLayout.LayoutParams paramsForAllLandingIconsLayouts = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsForAllLandingIconsLayouts.setMargins(0, (displayMetrics.widthPixels * topPadding) / 100, 0, 0);
        if(firstRowIcons != null) {
            firstRowIcons.setLayoutParams(paramsForAllLandingIconsLayouts);
        }
        LinearLayout secondRowIcons = findViewById(R.id.second_row_landing_icons_layout);
        if(secondRowIcons != null) {
            secondRowIcons.setLayoutParams(paramsForAllLandingIconsLayouts);
        }
        LinearLayout thirdRowIcons = findViewById(R.id.third_row_landing_icons_layout);
        if(thirdRowIcons != null) {
            thirdRowIcons.setLayoutParams(paramsForAllLandingIconsLayouts);
        }

        // This order fixes the tile-to-storm mapping used by onLandingResponse and the click
        // listener.
        mStormViews.add(findViewById(R.id.storm_view_1));
        mStormViews.add(findViewById(R.id.storm_view_2));
        mStormViews.add(findViewById(R.id.storm_view_3));
        mStormViews.add(findViewById(R.id.storm_view_4));
        mStormViews.add(findViewById(R.id.storm_view_5));
        mAlertBarView = findViewById(R.id.landing_alert_layout);
        mLiveStreamBarView = findViewById(R.id.landing_stream_bar_layout);


        // The root layout is passed to the presenter when it decides whether to show the
        // notification bar.
        mRootLayout = findViewById(R.id.activity_main_root_layout);
        // Must run before anything that uses mPresenter; it creates the presenter, sends the first
        // landing request and sets isOnCreated.
        handleIntent(getIntent());
        mCustomLocationManager = new CustomLocationManager(this);
        adParent = findViewById(R.id.adLayout);
        // Needs adParent and mCustomLocationManager assigned first, because it adds the ad to
        // adParent and asks the manager for a location.
        initializeAdViewSettings();

        mSwipeContainer = findViewById(R.id.swipeContainer);
        // Pull-to-refresh sends the same request as the default one. hideProgress is called
        // because the swipe spinner shows progress instead, and onLandingResponse stops the
        // spinner.
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.sendApiRequest(HurricanesLandingActivity.this, true, null, HurricanesLandingActivity.this);
                mPresenter.hideProgress();
            }
        });

        mSwipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Posting defers the reads until after layout, when getHeight returns measured sizes
        // instead of 0; both heights are stored in the shared configuration.
        brandingBarLayout.post(new Runnable() {
            @Override
            public void run() {
                mHurricaneConfig.setBrandingBarHeight(brandingBarLayout.getHeight());
                mHurricaneConfig.setAdLayoutHeight(adParent.getHeight());
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is consumed with no action. Refresh re-sends the landing request. Settings opens
        // alert settings directly, without the network check the tile applies.
        switch (item.getItemId()) {
            case R.id.home:
                return true;
            case R.id.refresh:
                mPresenter.sendApiRequest(this, true, null, this);
                return true;
            case R.id.settings:
                Intent intent = new Intent(getApplicationContext(), AlertSettingsActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The navigation source is refreshed on every start, so onLandingResponse sees what the
        // application holds at that moment.
        this.navigationSource = HurricanesApplication.getInstance().getNavigationSource();
        // Points the shared presenter back at this activity each time it starts, so the callbacks
        // and alerts that follow use this screen.
        mPresenter.setContext(this);

        if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
            HurricanesConfiguration.getInstance().getGaTracker().logScreen("Landing Page");
        }
        Log.v("BelnoTra", "Analytics sendView = Landing Page");

        // Milliseconds since the stored minimized time. For example, stored at 1,000,000 and now
        // 1,300,000 gives 300,000; if that exceeds the stored interval a new request is sent,
        // otherwise the cached response is redrawn.
        long lastResumedAt = System.currentTimeMillis() - mPresenter.getAppMinimizedAt();
        // Skipped right after handleIntent, which has already sent a request.
        if (!isOnCreated) {
            if (lastResumedAt > mPresenter.getLandingRequestMinTimeInterval()) {
                mPresenter.sendApiRequest(this, true, null, this);
            } else {
                onLandingResponse(mPresenter.getLandingResponse());
            }
        }
        // Cleared so that later starts make the time-based decision above.
        isOnCreated = false;
        mPresenter.setAppMinimized(false);
        // Each start records the current time and the back-key interval; onUserLeaveHint
        // overwrites both with its own time and the background interval, so whichever ran last
        // governs the next onStart.
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY);


    }

    /*
    * checkMinVersion() method
    * */
    private void checkMinVersion() {
        // Depends on a flag held by the application; when it is set, this screen closes and the
        // update screen takes its place.
        if (HurricanesApplication.getInstance().isMinimumVersionCheckFailed()) {
            Intent updateActivityIntent = new Intent(this, ForceUpdateActivity.class);
            startActivity(updateActivityIntent);
            finish();

        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks the app as minimized and switches to the background interval that onStart will
        // compare against.
        mPresenter.setAppMinimized(true);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACKGROUND);
    }

    @Override
    protected void onStop() {
        // Tells the presenter the location dialog may be shown again; set before super.onStop.
        mPresenter.setLocationDialogToBeShown(true);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adView is created in onCreate, so it exists in every later lifecycle callback; pause,
        // resume and destroy are forwarded so the ad follows the activity.
        adView.resume();
    }

    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Creates the banner, sizes it (a custom size on phones, LEADERBOARD on tablets), attaches it
     * to adParent, adds Reveal personas and location when a Reveal key is configured, and starts
     * loading. The load result arrives through listener.
     */
    private void initializeAdViewSettings() {
        // Create an ad.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // With weight 1 and centre gravity, the banner takes the spare width of adParent and sits
        // centred in it.
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;


        adView = new PublisherAdView(this);
        adView.setLayoutParams(layoutParams);
        // The ad unit id comes from the shared configuration.
        adView.setAdUnitId(mHurricaneConfig.getmAdTag());

        // Not laid out yet in onCreate (width 0), so the screen width stands in for it.
        int adWidth = HurricaneUtility.convertPixelsToDp(adParent.getWidth() > 0 ? adParent.getWidth()
                : getResources().getDisplayMetrics().widthPixels, this);
        // The custom size is always computed but is used only on phones.
        AdSize adSize = HurricaneUtility.getCustomAdSize(adWidth);
        if (HurricaneUtility.isTablet(this)) {
            adView.setAdSizes(AdSize.LEADERBOARD);
        } else {
            adView.setAdSizes(adSize);
        }

        // listener is a field initialised when the activity is constructed, before onCreate, so it
        // is non-null here.
        adView.setAdListener(listener);
        adParent.addView(adView);
        // Create the adRequest with target info

        PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();

        // Personas and location are added only when a non-empty Reveal key is configured;
        // otherwise a plain request is sent.
        String revealAPIKey = mHurricaneConfig.getRevealAPIKey();
        if (revealAPIKey != null && revealAPIKey.length() > 0) {
            Reveal reveal = Reveal.getInstance();
            List<String> personas = reveal.getPersonas();
            // Hand over personas to the Doubleclick banner ad request
            Bundle bundle = new Bundle();
            // Personas are joined with commas under the "reveal" key; an empty list yields an
            // empty string.
            bundle.putString("reveal", TextUtils.join(",", personas));
            AdMobExtras extras = new AdMobExtras(bundle);
            publisherAdRequestBuilder.addNetworkExtras(extras);
            // The location is added only when the manager has one; with no location the request
            // goes out without it.
            Location location = mCustomLocationManager.getLocation();

            if (location != null) {
                publisherAdRequestBuilder.setLocation(location);
            }

        }

        // Load the adView.
        adView.loadAd(publisherAdRequestBuilder.build());

    }


    /*
    * onLandingResponse() method
    * */
    @SuppressLint("InlinedApi")
    @Override
    public void onLandingResponse(LandingResponse landingResponse) {

        // Stops the pull-to-refresh spinner for every response, including a null one.
        mSwipeContainer.setRefreshing(false);

        // Handle Storms Summary
        for (RelativeLayout stormView : mStormViews) {
            stormView.setVisibility(View.GONE);
        }
        // For a null response the tiles stay hidden, and the stream bar, alert bar and stored
        // storm list keep their previous state; the widget redirect below still runs.
        if (landingResponse != null) {
            stormResponses = landingResponse.getStormResponse();
            List<?> notifications = landingResponse.getNotifications();
            mLiveStream = landingResponse.getLivestream();

            // Only logs whether the list is empty; whether the alert bar shows is decided by the
            // presenter.
            Log.v("BelnoTra", "Notifications " + notifications.isEmpty());
            mPresenter.checkIfNotificationBarToBeShown(mRootLayout, mAlertBarView, mAlertBarTextView);


            // The depression and storm drawables are parsed once per response and shared by every
            // tile that needs them; the hurricane drawable is created fresh for each tile.
            if (stormResponses != null && !stormResponses.isEmpty()) {
                SVG tropicalDepressionSVG = SVGParser.getSVGFromResource(getResources(),
                        R.raw.hurricane_td);
                PictureDrawable tropicalDepressionDrawable = tropicalDepressionSVG.createPictureDrawable();
                SVG tropicalStormSVG = SVGParser.getSVGFromResource(getResources(),
                        R.raw.hurricane_ts);
                PictureDrawable tropicalStormDrawable = tropicalStormSVG.createPictureDrawable();

                // Bounded by both sizes, so at most five storms are shown; with seven storms only
                // indices 0 to 4 get tiles.
                for (int i = 0; i < stormResponses.size() && i < mStormViews.size(); i++) {
                    RelativeLayout rootLayout = mStormViews.get(i);
                    // The five branches are identical apart from the resource ids, whose suffix is
                    // i + 1.
                    if (i == 0) {
                        TextView textView = (TextView) mStormViews.get(i).findViewById(R.id.storm_text_1);
                        ImageView image = (ImageView) mStormViews.get(i).findViewById(R.id.storm_image_1);
                        TextView categoryText = (TextView) mStormViews.get(i).findViewById(R.id.storm_image_1_txt);
                        textView.setTypeface(mStormTextTypeFace);
                        SVG hurricaneSVG = SVGParser.getSVGFromResource(getResources(), R.raw.hurricane_alert);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            // Forces software rendering for the image view so that the
                            // Picture-based SVG drawable is drawn through a software canvas.
                            image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        // Type names are matched ignoring case. "Remnants Of", "Post-Tropical
                        // Cyclone" and "Tropical Depression" share the depression icon with a
                        // blank category. A type matching none of the branches leaves the image
                        // and category text from any earlier response.
                        if (stormResponses.get(i).getStormType().equalsIgnoreCase("Remnants Of") ||
                                stormResponses.get(i).getStormType().equalsIgnoreCase("Post-Tropical Cyclone") ||
                                stormResponses.get(i).getStormType().equalsIgnoreCase("Tropical Depression")) {
                            image.setImageDrawable(tropicalDepressionDrawable);
                            categoryText.setText("");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Tropical Storm")) {
                            image.setImageDrawable(tropicalStormDrawable);
                            categoryText.setText("");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 1 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("1");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 2 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("2");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 3 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("3");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 4 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("4");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 5 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("5");
                        }
                        // The name is set whether or not the type matched.
                        textView.setText(stormResponses.get(i).getStormName());
                        rootLayout.setVisibility(View.VISIBLE);
                        // View.findViewById returns the view itself when the id matches, so this
                        // sets the click listener on the tile, which then opens the storm at index
                        // 0.
                        rootLayout.findViewById(R.id.storm_view_1).setOnClickListener(mOnClickListenerForCategories);
                    } else if (i == 1) {
                        TextView textView = (TextView) mStormViews.get(i).findViewById(R.id.storm_text_2);
                        ImageView image = (ImageView) mStormViews.get(i).findViewById(R.id.storm_image_2);
                        TextView categoryText = (TextView) mStormViews.get(i).findViewById(R.id.storm_image_2_txt);
                        textView.setTypeface(mStormTextTypeFace);

                        SVG hurricaneSVG = SVGParser.getSVGFromResource(getResources(), R.raw.hurricane_alert);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        if (stormResponses.get(i).getStormType().equalsIgnoreCase("Remnants Of") ||
                                stormResponses.get(i).getStormType().equalsIgnoreCase("Post-Tropical Cyclone") ||
                                stormResponses.get(i).getStormType().equalsIgnoreCase("Tropical Depression")) {
                            image.setImageDrawable(tropicalDepressionDrawable);
                            categoryText.setText("");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Tropical Storm")) {
                            image.setImageDrawable(tropicalStormDrawable);
                            categoryText.setText("");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 1 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("1");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 2 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("2");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 3 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("3");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 4 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("4");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 5 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("5");
                        }
                        textView.setText(stormResponses.get(i).getStormName());
                        rootLayout.setVisibility(View.VISIBLE);
                        rootLayout.findViewById(R.id.storm_view_2).setOnClickListener(mOnClickListenerForCategories);
                    } else if (i == 2) {
                        TextView textView = (TextView) mStormViews.get(i).findViewById(R.id.storm_text_3);
                        ImageView image = (ImageView) mStormViews.get(i).findViewById(R.id.storm_image_3);
                        TextView categoryText = (TextView) mStormViews.get(i).findViewById(R.id.storm_image_3_txt);
                        textView.setTypeface(mStormTextTypeFace);

                        SVG hurricaneSVG = SVGParser.getSVGFromResource(getResources(), R.raw.hurricane_alert);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        if (stormResponses.get(i).getStormType().equalsIgnoreCase("Remnants Of") ||
                                stormResponses.get(i).getStormType().equalsIgnoreCase("Post-Tropical Cyclone") ||
                                stormResponses.get(i).getStormType().equalsIgnoreCase("Tropical Depression")) {
                            image.setImageDrawable(tropicalDepressionDrawable);
                            categoryText.setText("");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Tropical Storm")) {
                            image.setImageDrawable(tropicalStormDrawable);
                            categoryText.setText("");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 1 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("1");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 2 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("2");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 3 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("3");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 4 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("4");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 5 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("5");
                        }
                        textView.setTypeface(mStormTextTypeFace);
                        textView.setText(stormResponses.get(i).getStormName());
                        rootLayout.setVisibility(View.VISIBLE);
                        rootLayout.findViewById(R.id.storm_view_3).setOnClickListener(mOnClickListenerForCategories);
                    } else if (i == 3) {
                        TextView textView = (TextView) mStormViews.get(i).findViewById(R.id.storm_text_4);
                        ImageView image = (ImageView) mStormViews.get(i).findViewById(R.id.storm_image_4);
                        TextView categoryText = (TextView) mStormViews.get(i).findViewById(R.id.storm_image_4_txt);
                        textView.setTypeface(mStormTextTypeFace);

                        SVG hurricaneSVG = SVGParser.getSVGFromResource(getResources(), R.raw.hurricane_alert);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        if (stormResponses.get(i).getStormType().equalsIgnoreCase("Remnants Of") ||
                                stormResponses.get(i).getStormType().equalsIgnoreCase("Post-Tropical Cyclone") ||
                                stormResponses.get(i).getStormType().equalsIgnoreCase("Tropical Depression")) {
                            image.setImageDrawable(tropicalDepressionDrawable);
                            categoryText.setText("");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Tropical Storm")) {
                            image.setImageDrawable(tropicalStormDrawable);
                            categoryText.setText("");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 1 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("1");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 2 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("2");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 3 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("3");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 4 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("4");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 5 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("5");
                        }
                        textView.setText(stormResponses.get(i).getStormName());
                        rootLayout.setVisibility(View.VISIBLE);
                        rootLayout.findViewById(R.id.storm_view_4).setOnClickListener(mOnClickListenerForCategories);
                    } else if (i == 4) {
                        TextView textView = (TextView) mStormViews.get(i).findViewById(R.id.storm_text_5);
                        ImageView image = (ImageView) mStormViews.get(i).findViewById(R.id.storm_image_5);
                        TextView categoryText = (TextView) mStormViews.get(i).findViewById(R.id.storm_image_5_txt);
                        textView.setTypeface(mStormTextTypeFace);

                        SVG hurricaneSVG = SVGParser.getSVGFromResource(getResources(), R.raw.hurricane_alert);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        if (stormResponses.get(i).getStormType().equalsIgnoreCase("Remnants Of") ||
                                stormResponses.get(i).getStormType().equalsIgnoreCase("Post-Tropical Cyclone") ||
                                stormResponses.get(i).getStormType().equalsIgnoreCase("Tropical Depression")) {
                            image.setImageDrawable(tropicalDepressionDrawable);
                            categoryText.setText("");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Tropical Storm")) {
                            image.setImageDrawable(tropicalStormDrawable);
                            categoryText.setText("");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 1 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("1");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 2 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("2");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 3 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("3");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 4 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("4");
                        } else if (stormResponses.get(i).getStormType().equalsIgnoreCase("Category 5 Hurricane")) {
                            image.setImageDrawable(hurricaneSVG.createPictureDrawable());
                            categoryText.setText("5");
                        }
                        textView.setText(stormResponses.get(i).getStormName());
                        rootLayout.setVisibility(View.VISIBLE);
                        rootLayout.findViewById(R.id.storm_view_5).setOnClickListener(mOnClickListenerForCategories);
                    }

                }
            }
            // The bar shows only when the active flag string equals "true", ignoring case; any
            // other value hides it.
            if (mLiveStream != null && mLiveStream.getLiveStreamActive().equalsIgnoreCase("true")) {
                if (mLiveStreamBarView != null) {
                    mLiveStreamBarView.setVisibility(View.VISIBLE);
                }
            } else {

                mLiveStreamBarView.setVisibility(View.GONE);
            }

        }


        // A launch from the widget redirects once the data has arrived. The application's source
        // is reset to "from-app" so the next onStart reads that, although this instance's
        // navigationSource field keeps its value until then.
        if (navigationSource != null) {
            if (navigationSource.equalsIgnoreCase("from-widget-app")) {
                HurricanesApplication.getInstance().setNavigationSource("from-app");
                String stormID = HurricanesApplication.getInstance().getStormId();
                Intent intent = null;
                // If the widget's storm is in the current list, its page opens; otherwise the
                // soft-landing screen opens in notification mode. NEW_TASK together with
                // CLEAR_TASK starts the target in a fresh task, removing this landing screen from
                // the back stack.
                if (isStormPresent(stormID)) {
                    intent = new Intent(this, HurricanesPageActivity.class);
                    intent.putExtra("StormId", stormID);
                    intent.putExtra("PageName", "Storms");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {

                    intent = new Intent(this, SoftLandingActivity.class);
                    intent.putExtra("SoftLandingMode", Constants.SOFT_LANDING_MODE_NOTIFICATION);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
            }
        }






    }

    /*
    * isStormPresent() method
    * */
    private boolean isStormPresent(String stormID) {
        // Returns false before any response has been stored. Ids are compared ignoring case, and a
        // null stormID matches nothing because equalsIgnoreCase(null) returns false.
        if (stormResponses == null) {
            return false;
        }
        for (StormResponse stormResponse : stormResponses) {
            if (stormResponse.getId().equalsIgnoreCase(stormID)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is treated like a fresh launch: a new request is sent and isOnCreated is
        // set again.
        handleIntent(intent);
    }

    /*
    * handleIntent() method
    *
    * */
    private void handleIntent(Intent intent) {
        // Reads the optional "openScreen" extra, fetches the presenter and sends the landing
        // request. With no extras, or no such key, openScreen stays null and the default request
        // is used.
        Log.v("BelnoTra", "MainActivity : handleIntent() START");


        String openScreen = null;

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            openScreen = bundle.getString("openScreen");
        }
        // This is where mPresenter is first assigned; setContext ties the shared presenter to this
        // activity before the request goes out.
        mPresenter = Presenter.getInstance(this);
        mPresenter.setContext(this);
        // Set before the request so the following onStart skips sending another.
        isOnCreated = true;
        // Without a screen to open, request with defaults; otherwise pass the screen along
        if (openScreen == null) {
            mPresenter.sendApiRequest(this, true, null, this);
        } else {
            mPresenter.sendApiRequest(this, false, openScreen, this);
        }
        Log.v("BelnoTra", "MainActivity : handleIntent() END");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission requested; a grant
        // needs no action here, and a denial shows a short toast.
        if (requestCode == FINE_LOCATION_ACCESS_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, "Location access permission denied!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A failed load hides both the ad container and the ad so no empty space remains; a successful
     * load shows them again. Both outcomes update the static failedToReceiveAd flag.
     */
    private AdListener listener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (adParent != null) {
                adParent.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }
            failedToReceiveAd = true;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            if (adParent != null) {
                adParent.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }
            failedToReceiveAd = false;
        }
    };






}
