/*
 * Shows and changes the user's push alert subscriptions. A radio group chooses all active storms,
 * local storms only, or none, and a toggle controls met updates. User changes go straight to
 * CarnivalPushManager, and results come back through the SubscriptionListener callbacks: a failed
 * change puts the controls back to the last confirmed state, and a refresh sets the controls from
 * the returned channel list. Whenever the code sets a control itself it first detaches that
 * control's listener, so syncing the screen sends no subscription request. The screen also hosts a
 * banner ad and tells the Presenter when the app goes to or returns from the background.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.CarnivalPushManager;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.SubscriptionListener;

import java.util.List;

public class AlertSettingsActivity extends Activity implements SubscriptionListener {

    private Presenter mPresenter = null;
    /**
     * The last confirmed radio choice; a failed change restores it.
     */
    private RadioButton mCurrentSubscription = null;
    /**
     * The last confirmed met-updates state; a failed change restores the toggle to it.
     */
    private boolean isMetUpdatedTurnedOn = false;
    private RadioGroup mRadioGroup = null;
    private ToggleButton mToggleButton = null;
    private RadioButton mRadioAllActiveStorms = null;
    private RadioButton mRadioLocalStormsOnly = null;
    private RadioButton mRadioTurnOffUpdates = null;
    /**
     * The storm channel sent with met-update requests. It is null when storm updates are off.
     */
    private String subscribedStormChannel;

    private HurricanesConfiguration mHurricaneConfig;
    private AdView adView;
    private LinearLayout adParent;

    /**
     * Does nothing for a null list. Each known channel checks its control, and if both storm
     * channels appear, the one later in the list stays checked. A missing storm channel checks
     * "turn off" and a missing met channel unchecks the toggle, so an empty list shows everything
     * off.
     */
    private void updateUserInterface(List<String> channels) {

        if (channels != null) {
            for (String channel : channels) {
                if (channel.equalsIgnoreCase(Constants.PARSE_ALL_STORMS_CHANNEL)) {
                    if (mRadioGroup != null && mRadioAllActiveStorms != null) {
                        // The listener is removed so that checking the button does not send a
                        // subscribe request for a state that already holds.
                        mRadioGroup.setOnCheckedChangeListener(null);
                        mRadioAllActiveStorms.setChecked(true);
                        mCurrentSubscription = mRadioAllActiveStorms;
                        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
                        subscribedStormChannel = Constants.PARSE_ALL_STORMS_CHANNEL;
                    }
                } else if (channel.equalsIgnoreCase(Constants.PARSE_LOCAL_STORMS_CHANNEL)) {
                    if (mRadioGroup != null && mRadioLocalStormsOnly != null) {
                        mRadioGroup.setOnCheckedChangeListener(null);
                        mRadioLocalStormsOnly.setChecked(true);
                        mCurrentSubscription = mRadioLocalStormsOnly;
                        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
                        subscribedStormChannel = Constants.PARSE_LOCAL_STORMS_CHANNEL;
                    }
                } else if (channel.equalsIgnoreCase(Constants.PARSE_MET_UPDATES_CHANNEL)) {
                    if (mToggleButton != null) {
                        mToggleButton.setOnCheckedChangeListener(null);
                        mToggleButton.setChecked(true);
                        isMetUpdatedTurnedOn = true;
                        mToggleButton.setOnCheckedChangeListener(mOnToggleChangeListener);
                    }
                }
            }

            // "Turn off" is not stored as a channel, so it is chosen when both storm channels are
            // absent; subscribedStormChannel keeps its previous value here.
            if (!(channels.contains(Constants.PARSE_ALL_STORMS_CHANNEL)) && !(channels.contains(Constants.PARSE_LOCAL_STORMS_CHANNEL))) {
                if (mRadioGroup != null && mRadioTurnOffUpdates != null) {
                    mRadioGroup.setOnCheckedChangeListener(null);
                    mRadioTurnOffUpdates.setChecked(true);
                    mCurrentSubscription = mRadioTurnOffUpdates;
                    mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
                }
            }

            if (!(channels.contains(Constants.PARSE_MET_UPDATES_CHANNEL))) {
                if (mToggleButton != null) {
                    mToggleButton.setOnCheckedChangeListener(null);
                    mToggleButton.setChecked(false);
                    isMetUpdatedTurnedOn = false;
                    mToggleButton.setOnCheckedChangeListener(mOnToggleChangeListener);
                }
            }
        }
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // Runs for user changes and sends the toggle's current state along with the chosen storm
        // option.
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            if (checkedId == R.id.radio_all_active_storms) {
                CarnivalPushManager.subscribeAllUpdates(AlertSettingsActivity.this, mToggleButton.isChecked(), getApplicationContext());
            } else if (checkedId == R.id.radio_local_storms_only) {
                CarnivalPushManager.subscribeLocalUpdates(AlertSettingsActivity.this, mToggleButton.isChecked(), getApplicationContext());
            } else if (checkedId == R.id.radio_turn_off_updates) {
                CarnivalPushManager.unsubscribeAllAndLocalUpdates(AlertSettingsActivity.this,
                        mToggleButton.isChecked(), getApplicationContext());
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnToggleChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (isChecked) {
                // subscribedStormChannel stays null until a refresh or a confirmed change has set a storm channel.
                CarnivalPushManager.subscribeMetUpdate(AlertSettingsActivity.this, subscribedStormChannel, getApplicationContext());
            } else {
                CarnivalPushManager.unsubscribeMetUpdates(AlertSettingsActivity.this, subscribedStormChannel, getApplicationContext());
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        mHurricaneConfig = HurricanesConfiguration.getInstance();
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            ImageView imgView = findViewById(R.id.branding_bar_image);
            if (imgView != null) {
                WindowManager wndManager = getWindowManager();
                DisplayMetrics metrics = new DisplayMetrics();
                wndManager.getDefaultDisplay().getMetrics(metrics);
                // Sets the bar height to TABLET_BRANDING_BAR_FIX scaled by screen density; at
                // density 2.0 the bar is twice that many pixels tall.
                int branding_height = (int) (metrics.density * Constants.TABLET_BRANDING_BAR_FIX);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgView.getLayoutParams();
                params.height = branding_height;
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        mPresenter = Presenter.getInstance(AlertSettingsActivity.this);
        mPresenter.setContext(AlertSettingsActivity.this);

        TextView update_text = findViewById(R.id.update_text);
        TextView header_text = findViewById(R.id.check_box_header_text);
        TextView alert_text = findViewById(R.id.alert_text);

        Typeface tfRegular = Typeface.createFromAsset(getAssets(), Constants.ROBOTO_REGULAR);
        Typeface tfCondensedRegular = Typeface.createFromAsset(getAssets(), Constants.ROBOTO_CONDENSED);

        update_text.setTypeface(tfRegular);
        header_text.setTypeface(tfRegular);
        update_text.setText(mHurricaneConfig.getmSettingsMetHeader());
        alert_text.setTypeface(tfCondensedRegular);

        mRadioAllActiveStorms = findViewById(R.id.radio_all_active_storms);
        mRadioLocalStormsOnly = findViewById(R.id.radio_local_storms_only);
        mRadioTurnOffUpdates = findViewById(R.id.radio_turn_off_updates);

        // These defaults show everything off and are set before the listeners are attached, so
        // they send no requests; they stay until onRefreshStatus applies a fetched channel list.
        mRadioTurnOffUpdates.setChecked(true);
        mCurrentSubscription = mRadioTurnOffUpdates;

        mRadioAllActiveStorms.setTypeface(tfCondensedRegular);
        mRadioLocalStormsOnly.setTypeface(tfCondensedRegular);
        mRadioTurnOffUpdates.setTypeface(tfCondensedRegular);

        mToggleButton = findViewById(R.id.toggle_on_off_button);
        mToggleButton.setChecked(false);

        mRadioGroup = findViewById(R.id.radio_group);

        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mToggleButton.setOnCheckedChangeListener(mOnToggleChangeListener);

        // This activity is passed as the listener, so the fetched channels are applied through
        // onRefreshStatus.
        CarnivalPushManager.getCurrentSubscriptions(this, this);

        findViewById(R.id.settings_back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.settings_refresh_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    CarnivalPushManager.getCurrentSubscriptions(AlertSettingsActivity.this, AlertSettingsActivity.this);
                }
            }
        });

        // This must run in onCreate: onResume, onPause and onDestroy call adView without a null
        // check.
        adParent = findViewById(R.id.adLayout);
        initializeAdViewSettings();
    }

    private void initializeAdViewSettings() {
        LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        adLayoutParams.weight = 1;
        adLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        adView = new AdView(this);
        adView.setLayoutParams(adLayoutParams);
        adView.setAdUnitId(mHurricaneConfig.getmAdTag());
        // SMART_BANNER sizes the ad to the screen width. The ad unit id comes from the
        // configuration.
        adView.setAdSize(AdSize.SMART_BANNER);

        adView.setAdListener(listener);

        adParent.addView(adView);


        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
            HurricanesConfiguration.getInstance().getGaTracker().logScreen(Constants.ANALYTICS_SETTINGS);
        }

        Log.v(Constants.LOG_TAG, "Analytics sendView = Notification Settings");
        // Coming back to this screen marks the app as in the foreground and stores the time and
        // the minimum landing-request interval for a back-key return; onUserLeaveHint sets the
        // background values.
        mPresenter.setAppMinimized(false);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY);
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        mPresenter.setAppMinimized(true);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACKGROUND);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onUserLeaveHint runs before the activity stops when the user leaves the app, so progress
        // is hidden only in that case.
        if (mPresenter.isAppMinimized()) {
            mPresenter.hideProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onPause() {
        // The ad is paused before super.onPause and destroyed before super.onDestroy, while resume
        // runs after super.onResume.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onSubscriptionChangeStatus(boolean success) {
        // Puts both controls back to the last confirmed state with their listeners detached, so
        // the revert does not trigger another request.
        if (!success) {
            mRadioGroup.setOnCheckedChangeListener(null);
            mCurrentSubscription.setChecked(true);
            mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

            mToggleButton.setOnCheckedChangeListener(null);
            mToggleButton.setChecked(isMetUpdatedTurnedOn);
            mToggleButton.setOnCheckedChangeListener(mOnToggleChangeListener);
        } else {
            // The change is confirmed: it is the state to go back to, and the storm channel the
            // toggle sends along.
            isMetUpdatedTurnedOn = mToggleButton.isChecked();
            // Nothing is read if no radio button is checked; "turn off" gives a null storm
            // channel.
            if (mRadioGroup.getCheckedRadioButtonId() != View.NO_ID) {
                mCurrentSubscription = findViewById(mRadioGroup.getCheckedRadioButtonId());
                subscribedStormChannel = mCurrentSubscription == mRadioAllActiveStorms ? Constants.PARSE_ALL_STORMS_CHANNEL
                        : mCurrentSubscription == mRadioLocalStormsOnly ? Constants.PARSE_LOCAL_STORMS_CHANNEL : null;
            }
        }
    }

    @Override
    public void onRefreshStatus(boolean success, List<String> channels) {
        // The success flag is not checked; a null channel list leaves the controls as they are.
        updateUserInterface(channels);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Home clears the stack above the landing activity, and refresh does the same as the
        // refresh button. Settings is consumed because this is already the settings screen.
        switch (item.getItemId()) {
            case R.id.home:
                final Intent intent = new Intent(getApplicationContext(), HurricanesLandingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.refresh:
                if (mPresenter != null) {
                    CarnivalPushManager.getCurrentSubscriptions(this, this);
                }
                return true;
            case R.id.settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static, so it holds the result of the latest ad load from any instance of this activity.
     */
    public static boolean failedToReceiveAd = false;

    private AdListener listener = new AdListener() {

        @Override
        public void onAdFailedToLoad(int error) {
            super.onAdFailedToLoad(error);
            // A failed load hides the whole ad container so it takes no space; a later successful
            // load shows it again.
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
