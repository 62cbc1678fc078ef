/*
 * Drives the notification settings screen: a radio group picks all storms, local storms only or no
 * storm updates, and a toggle switches meteorologist updates, each change going to
 * CarnivalPushManager with this fragment as listener. onCreateView checks turn-off by default,
 * attaches both listeners, then asks for the current subscriptions, which come back through
 * onRefreshStatus into updateUserInterface. mCurrentSubscription, isMetUpdatedTurnedOn and
 * subscribedStormChannel hold the last known state, and onSubscriptionChangeStatus restores them
 * on failure or records the new one on success. Listeners are always detached while the code sets
 * controls itself, so no request is sent. The screen also builds a diagnostic support email and
 * hosts a banner ad whose lifecycle follows the fragment.
 */
package com.belnotra.androidhurricanesapp.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.braze.Braze;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.gson.GsonBuilder;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.CarnivalPushManager;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.SubscriptionListener;
import com.belnotra.androidhurricanesapp.utils.Utils;

import java.util.List;

/**
 * Use this class as settings fragment, which contains a radio group to set subscriptions
 * over channels and one toggle button to toggle the subscription on Meteorologists updates.
 */
public class SettingsFragment extends Fragment implements SubscriptionListener {
    private Presenter mPresenter = null;
    /**
     * Radio button to check again when a request fails; moved only by a refresh or a confirmed
     * change.
     */
    private RadioButton mCurrentSubscription = null;
    /**
     * Last Mets state from a refresh or a confirmed change, used to restore the toggle when a
     * request fails.
     */
    private boolean isMetUpdatedTurnedOn = false;
    private RadioGroup mRadioGroup = null;
    private ToggleButton mToggleButton = null;
    private RadioButton mRadioAllActiveStorms = null;
    private RadioButton mRadioLocalStormsOnly = null;
    private RadioButton mRadioTurnOffUpdates = null;
    private HurricanesConfiguration mHurricaneConfig;
    private LinearLayout adParent;
    private AdView adView;
    /**
     * Storm channel in use, or null when storm updates are off; passed along with every
     * meteorologist subscribe or unsubscribe call.
     */
    private String subscribedStormChannel;
    /**
     * Set to this fragment in onCreateView and handed to every CarnivalPushManager call.
     */
    SubscriptionListener subscriptionListener;
    /**
     * Static, so it is shared by all instances and keeps the result of the last ad load on any of
     * them.
     */
    public static boolean failedToReceiveAd = false;
    /**
     * OnCheckedChangeListener of RadioGroup to subscribe on specific checked radio button of
     * RadioGroup.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                    // Each branch sets subscribedStormChannel before the call and passes the
                    // toggle's current state, so the meteorologist setting goes along with the
                    // storm choice.
                    if (checkedId == R.id.radio_all_active_storms) {

                        subscribedStormChannel = Constants.PARSE_ALL_STORMS_CHANNEL;
                        CarnivalPushManager.subscribeAllUpdates(
                                subscriptionListener, mToggleButton.isChecked(), requireContext()
                        );
                    } else if (checkedId == R.id.radio_local_storms_only) {

                        subscribedStormChannel = Constants.PARSE_LOCAL_STORMS_CHANNEL;

                        CarnivalPushManager.subscribeLocalUpdates(
                                subscriptionListener, mToggleButton.isChecked(), requireContext()
                        );
                    } else if (checkedId == R.id.radio_turn_off_updates) {
                        subscribedStormChannel = null;
                        CarnivalPushManager.unsubscribeAllAndLocalUpdates(
                                subscriptionListener, mToggleButton.isChecked(), requireContext()
                        );
                    }
                }
            };


    /**
     * OnCheckedChangeListener on ToggleButton to subscribe mets updates.
     */
    private CompoundButton.OnCheckedChangeListener mOnToggleChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton,
                                             boolean isChecked) {

                    // The current storm channel goes with the call; it is null when storm updates
                    // are turned off.
                    if (isChecked) {
                        CarnivalPushManager.subscribeMetUpdate(subscriptionListener,
                                subscribedStormChannel, requireContext());
                    } else {
                        CarnivalPushManager.unsubscribeMetUpdates(subscriptionListener,
                                subscribedStormChannel, requireContext());
                    }

                }
            };


    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }


    /**
     * Update user interface according to the subscriptions received from the push manager.
     *
     * @param channels Contains updates which are subscribed by the user.
     */
    private void updateUserInterface(List<String> channels) {

        if (channels != null) {
            for (String channel : channels) {
                if (channel.equalsIgnoreCase(Constants.PARSE_ALL_STORMS_CHANNEL)) {

                    if (mRadioGroup != null && mRadioAllActiveStorms != null) {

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

            // Neither storm channel in the list means storm updates are off, so turn-off is
            // checked.
            if ((!channels.contains(Constants.PARSE_ALL_STORMS_CHANNEL)) && (!channels.contains(Constants.PARSE_LOCAL_STORMS_CHANNEL))) {

                if (mRadioGroup != null && mRadioTurnOffUpdates != null) {

                    mRadioGroup.setOnCheckedChangeListener(null);
                    mRadioTurnOffUpdates.setChecked(true);
                    mCurrentSubscription = mRadioTurnOffUpdates;
                    mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
                    subscribedStormChannel = null;

                }
            }

            // Turns the toggle off whenever the meteorologist channel is absent, so an earlier
            // on-state does not stay.
            if (!channels.contains(Constants.PARSE_MET_UPDATES_CHANNEL)) {

                if (mToggleButton != null) {
                    mToggleButton.setOnCheckedChangeListener(null);
                    mToggleButton.setChecked(false);
                    isMetUpdatedTurnedOn = false;
                    mToggleButton.setOnCheckedChangeListener(mOnToggleChangeListener);
                }
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.settings, container, false);

        if (view != null) {

            mHurricaneConfig = HurricanesConfiguration.getInstance();
            // Shared presenter for the activity; the refresh button and menu only send requests
            // when it is set.
            mPresenter = Presenter.getInstance(requireActivity());
            mPresenter.setContext(requireContext());

            TextView textView = view.findViewById(R.id.update_text);
            TextView checkBoxTextViewHeader =
                    view.findViewById(R.id.check_box_header_text);
            TextView textViewAlertText = view.findViewById(R.id.alert_text);

            String metUpdatesHeader = mHurricaneConfig.getmSettingsMetHeader();

            if (!TextUtils.isEmpty(metUpdatesHeader)) {
                // The regex matches a backslash followed by n, so a header text such as
                // Met\nUpdates with a literal backslash becomes MetUpdates.
                metUpdatesHeader = metUpdatesHeader.replaceAll("\\\\n", "");
            }

            textView.setText(metUpdatesHeader);

            try {
                TextView appVersion = view.findViewById(R.id.view_settings_version);
                // Builds a label such as v5.2(120) from versionName and versionCode.
                appVersion.setText("v" + requireContext().getPackageManager()
                        .getPackageInfo(requireContext().getPackageName(), 0).versionName
                        + "(" + requireContext().getPackageManager()
                        .getPackageInfo(requireContext().getPackageName(), 0).versionCode +
                        ")");
            } catch (PackageManager.NameNotFoundException e) {
                // Rethrown unchecked, so view creation stops if the package's own info cannot be
                // read.
                throw new RuntimeException(e);
            }


            mRadioAllActiveStorms = view.findViewById(R.id.radio_all_active_storms);
            mRadioLocalStormsOnly = view.findViewById(R.id.radio_local_storms_only);


            mRadioTurnOffUpdates = view.findViewById(R.id.radio_turn_off_updates);
            // This runs before the group listener is attached, so no request is sent. Turn-off
            // stays the revert target for onSubscriptionChangeStatus until a refresh reports the
            // real channel or a change is confirmed.
            mRadioTurnOffUpdates.setChecked(true);
            mCurrentSubscription = mRadioTurnOffUpdates;

            mToggleButton = view.findViewById(R.id.toggle_on_off_button);

            mRadioGroup = view.findViewById(R.id.radio_group);
            // Listeners are attached only after the default check above, and before the refresh
            // request below.
            mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mToggleButton.setOnCheckedChangeListener(mOnToggleChangeListener);
            subscriptionListener = this;
            // Asks for the saved subscriptions; the answer arrives through onRefreshStatus.
            CarnivalPushManager.getCurrentSubscriptions(this, requireActivity());


            View backButton = view.findViewById(R.id.settings_back_button);
            // Needs the host activity to be a HurricanesLandingActivity, or the cast throws.
            backButton.setOnClickListener(v -> {
                ((HurricanesLandingActivity) requireActivity()).moveToMoreFragment();
            });

            View refreshButton = view.findViewById(R.id.settings_refresh_button);
            refreshButton.setOnClickListener(v -> {
                if (mPresenter != null) {
                    CarnivalPushManager.getCurrentSubscriptions(subscriptionListener, requireActivity());
                }
            });

            View contactAppSupport = view.findViewById(R.id.contact_app_support);
            contactAppSupport.setOnClickListener(v -> sendEmail());

            adParent = view.findViewById(R.id.adLayout);
            // adParent must be found before this, since the ad view is added to it.
            initializeAdViewSettings();

        }

        return view;
    }

    private void sendEmail() {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the body is the HTML
        // from mailPayload turned into styled text.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Diagnostic Information");
        emailIntent.putExtra(Intent.EXTRA_TEXT, Utils.fromHtml(mailPayload(requireContext())));
        try {
            requireActivity().startActivity(Intent.createChooser(emailIntent, "Send mail to Support..."));
        } catch (android.content.ActivityNotFoundException ex) {
            // Shown when no app can take the intent, instead of letting the exception end the
            // screen.
            Toast.makeText(requireContext(), "There is no emailIntent client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private String mailPayload(Context context) {
        String appVersion = null;
        String androidOSVer;
        String deviceid;

        // An empty device id from Braze is written as "(null)".
        deviceid = !TextUtils.isEmpty(Braze.getInstance(context).getDeviceId()) ? Braze.getInstance(context).getDeviceId() : "(null)";
        String pushToken = Utils.getPushToken(requireContext());
        new GsonBuilder().create();
        try {
            // Stays null if the package is not found, and then prints as null in the text.
            appVersion = String.format("v%s (%s)", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Joins model, SDK level and release, e.g. MODEL , API Level: 34   Version:  14.
        androidOSVer = String.format("%s %s %s  %s %s", Build.MODEL, ", API Level:", String.valueOf(Build.VERSION.SDK_INT), " Version: ", String.valueOf(Build.VERSION.RELEASE));

        // Lists the channels only when notifications are allowed; otherwise the
        // blocked-notifications string stands in the channel section.
        String status = NotificationManagerCompat.from(context).areNotificationsEnabled() ? String.valueOf(CarnivalPushManager.getChannelsList(this.requireActivity())) : getString(R.string.notification_blocked);
        return "<html><body><table>\r\n<p>------\r\n<p>To help us diagnose and solve user-reported issues, we've automatically inserted the technical information found below.\r\n<p><b/>" + requireActivity().getString(R.string.app_ver) + "<b/><br />"
                + appVersion
                + "</p>\r\n<p><b/>"
                + this.requireActivity().getString(R.string.device_info) + "<b/><br />"
                + androidOSVer + "</p>\r\n<p><b/>"
                + this.requireActivity().getString(R.string.deviceid) + "<b/><br />" + deviceid
                + "\r\n<p><b/>"
                + this.requireActivity().getString(R.string.pushToken) + "<b/><br />" + pushToken
                + "\r\n<p><b/>"
                + this.requireActivity().getString(R.string.push_alert_access) + "<b/><br />" + NotificationManagerCompat.from(context).areNotificationsEnabled()
                + "\r\n<p><b/>"
                + this.requireActivity().getString(R.string.channelList) + "<b/><br />"
                + status + "</p>";
    }

    /**
     * Initialize Ad view settings according to HurricanesConfiguration object
     */
    private void initializeAdViewSettings() {
        // Weight 1 and horizontal centering let the banner fill the free space in adParent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        adView = new AdView(requireContext());
        adView.setLayoutParams(params);
        // Ad unit comes from HurricanesConfiguration; listener is a field set at construction, so
        // it is ready when this runs.
        adView.setAdUnitId(mHurricaneConfig.getmAdTag());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(listener);
        adParent.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdListener listener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            // Hides the whole ad area on failure so no empty slot stays on screen.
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
                // Shows the area again after a success, even if an earlier load failed.
                adParent.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }

            failedToReceiveAd = false;
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // Logs the screen only when an analytics tracker is set up.
        if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
            HurricanesConfiguration.getInstance().getGaTracker().logScreen(Constants.ANALYTICS_SETTINGS);
        }
        Log.v(Constants.LOG_TAG, "Analytics sendView = Notification Settings");
        // Marks the app as in the foreground and records the time and the minimum interval before
        // the next landing request.
        mPresenter.setAppMinimized(false);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY);
    }


    @Override
    public void onStop() {
        super.onStop();

        // Hides the progress indicator only when the presenter reports the app as minimized.
        if (mPresenter.isAppMinimized()) {
            mPresenter.hideProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView is created in onCreateView, so these lifecycle calls rely on that having run.
        adView.resume();
    }

    @Override
    public void onPause() {
        // Pauses the ad before the fragment itself pauses.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Frees the ad view before the fragment's view is torn down.
        adView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onSubscriptionChangeStatus(boolean isSubscriptionSuccessed) {
        // On failure, put the radio group, toggle and storm channel back to the state set at view
        // creation, last read from a refresh or last confirmed. The listeners are detached during
        // the revert, so no new request is sent.
        if (!isSubscriptionSuccessed) {
            mRadioGroup.setOnCheckedChangeListener(null);
            mCurrentSubscription.setChecked(true);
            mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
            // The checked button picks the channel: all storms gives PARSE_ALL_STORMS_CHANNEL,
            // local gives PARSE_LOCAL_STORMS_CHANNEL, turn-off gives null.
            subscribedStormChannel = mCurrentSubscription == mRadioAllActiveStorms ? Constants.PARSE_ALL_STORMS_CHANNEL
                    : mCurrentSubscription == mRadioLocalStormsOnly ? Constants.PARSE_LOCAL_STORMS_CHANNEL : null;

            mToggleButton.setOnCheckedChangeListener(null);
            mToggleButton.setChecked(isMetUpdatedTurnedOn);
            mToggleButton.setOnCheckedChangeListener(mOnToggleChangeListener);
        } else {
            // The change is confirmed: it is the state to go back to.
            isMetUpdatedTurnedOn = mToggleButton.isChecked();
            // NO_ID means nothing is checked, so the previous revert target is kept.
            if (mRadioGroup.getCheckedRadioButtonId() != View.NO_ID) {
                mCurrentSubscription = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
            }
        }
    }

    @Override
    public void onRefreshStatus(boolean isSubscriptionStatusSuccessed, List<String> channels) {
        // The success flag is not read; a null channel list leaves the controls as they are.
        updateUserInterface(channels);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Goes back to the landing activity; CLEAR_TOP removes the activities above it.
        if (id == R.id.home) {
            Intent intent = new Intent(requireContext(), HurricanesLandingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else if (id == R.id.refresh) {
            if (mPresenter != null) {
                CarnivalPushManager.getCurrentSubscriptions(subscriptionListener, requireActivity());
            }
            return true;
        } else if (id == R.id.settings) {
            // Consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
