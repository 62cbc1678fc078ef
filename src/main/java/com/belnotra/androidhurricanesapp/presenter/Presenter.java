/*
 * Keeps one shared Presenter that fetches the landing API response, splits it into tropics,
 * watches/warnings and storm sections, and answers the screens' queries for tab counts, titles,
 * header names and tab data. A fetch runs from sendApiRequest through an HttpTask into
 * mLandingResponseListener, which swaps in the new data, invalidates the disk image cache,
 * notifies the UI listener and then opens any pending push-notification screen. The same object
 * owns the shared services: a Volley queue and ImageLoader, a DiskCache, a location manager, and
 * the progress, alert and app-rating dialogs built on the stored context. It can only be obtained
 * through getInstance; release tears the services down and clears the singleton, so the next
 * getInstance builds a fresh instance.
 */
package com.belnotra.androidhurricanesapp.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.OkHttpStack;
import com.belnotra.androidhurricanesapp.model.diskcache.DiskCache;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.model.response.Notification;
import com.belnotra.androidhurricanesapp.model.response.PageResponse;
import com.belnotra.androidhurricanesapp.model.response.PageTabResponse;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.model.response.StormTabs;
import com.belnotra.androidhurricanesapp.presenter.listeners.DownloadImageTaskListener;
import com.belnotra.androidhurricanesapp.presenter.listeners.HttpTaskListener;
import com.belnotra.androidhurricanesapp.presenter.listeners.LandingResponseListener;
import com.belnotra.androidhurricanesapp.presenter.listeners.SubscriptionListener;
import com.belnotra.androidhurricanesapp.presenter.location.CustomLocationManager;
import com.belnotra.androidhurricanesapp.presenter.tasks.DownloadImageTask;
import com.belnotra.androidhurricanesapp.presenter.tasks.HttpTask;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.HurricanesPageActivity;
import com.belnotra.androidhurricanesapp.view.NotificationActivity;
import com.belnotra.androidhurricanesapp.view.SoftLandingActivity;

import java.util.ArrayList;
import java.util.List;

public class Presenter {

    /**
     * Image URL lists stored for callers through getLoopImages/setLoopImages; this class never
     * fills or reads it itself.
     */
    private List<List<String>> mLoopImages;
    private static Presenter sPresenter = null;
    private Context mContext = null;
    private LandingResponse mLandingResponse = null;
    private PageResponse mTropicsResponse = null;
    private PageResponse mWatchesWarningResponse = null;
    private List<StormResponse>mStormResponses = null;
    private LandingResponseListener mLandingResponseListenerForUI = null;
    private ProgressDialog mProgressDialog = null;
    private DiskCache mDiskCache = null;
    private SubscriptionListener mSubscriptionListener = null;
    /**
     * The minimized flag, the minimized time stamp and the landing interval are only stored and
     * returned here; nothing in this class compares them, so any refresh-on-resume rule lives with
     * the callers that read them.
     */
    private boolean isAppMinimized = false;
    private long mAppMinimizedAt = System.currentTimeMillis();
    /**
     * 5 * 60 * 1000 = 300,000 ms, i.e. five minutes.
     */
    private long mLandingRequestMinTimeInterval = 5 * 60 * 1000;
    /**
     * Set by each sendApiRequest and reset to true after every response. When true, a missing
     * network or a null response produces an alert; when false, both go silent.
     */
    private boolean isCheckError = true;
    /**
     * Page or item id to open once the pending landing response arrives; it is consumed and
     * cleared in mLandingResponseListener.
     */
    private String mOpenScreen = null;
    private HttpTask mHttpTask = null;
    private DownloadImageTask mDownloadImageTask = null;
    private boolean isZoomInActivityVisible = false;
    /**
     * Id of the first in-app notification last seen by checkIfNotificationBarToBeShown; starts
     * empty.
     */
    private String mCurrentNotificationId = "";
    private RequestQueue mVolleyRequestQueue = null;
    private ImageLoader mVolleyImageLoader = null;
    private DownloadImageTaskListener mDownloadImageTaskListener = null;
    private CustomLocationManager mCustomLocationManager = null;
    private boolean isLocationDialogToBeShown = true;

    /**
     * Receives the HttpTask result, a LandingResponse or null, and is the only place where the
     * landing data is replaced.
     */
    private HttpTaskListener mLandingResponseListener = new HttpTaskListener() {
        @Override
        public void onResponse(Object response) {
            Log.v("BelnoTra", "Presenter : mLandingResponseListener() START");
            // Old data is dropped only when a new response exists, so a failed fetch (null) leaves
            // the previously loaded pages and storms in place for the screens.
            if (mLandingResponse != null && response != null) {
                mLandingResponse.release();
                mLandingResponse = null;
                mTropicsResponse = null;
                mWatchesWarningResponse = null;
                if (mStormResponses != null) {
                    mStormResponses.clear();
                    mStormResponses = null;
                }
            }

            if (response != null) {
                // New landing data invalidates the whole disk image cache, so images cached for
                // the previous response are fetched again.
                if (null != mDiskCache) {
                    mDiskCache.invalidate();
                }
                mLandingResponse = (LandingResponse) response;
                // Parsing must happen before the UI callback and the push routing below, because
                // both read mTropicsResponse, mWatchesWarningResponse and mStormResponses.
                parseLandingStorms();
                if (null != mLandingResponseListenerForUI) {
                    mLandingResponseListenerForUI.onLandingResponse(mLandingResponse);
                }
            } else if (isCheckError) {
                showAlert(mContext.getString(R.string.alert_message_api_response_not_available),
                        mContext.getString(R.string.alert_positive_text), null);
            }

            // The pending screen is opened whether or not the fetch succeeded; with no landing
            // data handlePushNotificationClick falls back to the soft landing screen.
            if (null != mOpenScreen) {
                handlePushNotificationClick(mOpenScreen);
            }

            // Resetting here means a later request that does not pass its own flags still gets the
            // default error checking and no stale screen id.
            isCheckError = true;
            mOpenScreen = null;
            hideProgress();
            Log.v("BelnoTra", "Presenter : mLandingResponseListener() END");
        }
    };

    private HurricanesConfiguration mHurricaneConfig;

    /**
     * Private, so instances only come from getInstance. The context is kept for dialogs, strings
     * and intents; the queue uses OkHttpStack as its HTTP transport.
     */
    private Presenter(Context context) {
        Log.v("BelnoTra", "Presenter : Constructor START");
        mContext = context;
        mHurricaneConfig = HurricanesConfiguration.getInstance();
        mDiskCache = new DiskCache(mContext);
        if (null == mVolleyRequestQueue) {
            mVolleyRequestQueue = Volley.newRequestQueue(context, new OkHttpStack());
        }
        if (null == mVolleyImageLoader) {
            // The ImageLoader's memory cache stores nothing, so every image lookup is handed to
            // the request queue and its own cache.
            mVolleyImageLoader = new ImageLoader(mVolleyRequestQueue, new VolleyInMemoryCache());
        }
        if (null == mCustomLocationManager) {
            mCustomLocationManager = new CustomLocationManager(mContext);
        }
        Log.v("BelnoTra", "Presenter : Constructor END");
    }

    /**
     * Builds a new dialog on the given activity each call and replaces the stored reference, so
     * hideProgress only reaches the most recent one.
     */
    public void showProgress(boolean isCancelable, Activity activity) {
        Log.v("BelnoTra", "Presenter : showProgress() START");
        mProgressDialog = new ProgressDialog(activity, R.style.CustomDialogTheme);
        mProgressDialog.setMessage(mContext.getString(R.string.please_wait_text) + "...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(isCancelable);
        if (isCancelable) {
            // Cancelling by back press clears the reference first and then stops the running HTTP
            // task and dialog through cancelCurrentRunningTask.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mProgressDialog = null;
                    cancelCurrentRunningTask();
                }
            });
        }
        // A dialog cannot be shown for an activity that is finishing; Android rejects a window
        // whose activity is going away.
        if (null != mProgressDialog && !activity.isFinishing()) {
            mProgressDialog.show();
        }
        Log.v("BelnoTra", "Presenter : showProgress() END");
    }

    /**
     * Clears the reference even when the dialog is not showing, so a later cancel does not touch
     * an old dialog.
     */
    public void hideProgress() {
        Log.v("BelnoTra", "Presenter : hideProgress() START");
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        Log.v("BelnoTra", "Presenter : hideProgress() END");
    }

    /**
     * The dialog is built on mContext, so that context must be able to host a dialog window, such
     * as an Activity given through setContext. With a null buttonText the dialog has no button and
     * closes only by cancel.
     */
    public void showAlert(final String message, final String buttonText, final DialogInterface.OnCancelListener onCancelListener) {
        Log.v("BelnoTra", "Presenter : showAlert() START with message = " + message);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext, R.style.CustomAppCompatAlertDialogStyle);
        dialogBuilder.setTitle(R.string.app_name);
        dialogBuilder.setMessage(message);
        if (null != onCancelListener) {
            dialogBuilder.setOnCancelListener(onCancelListener);
        }
        if (null != buttonText) {
            dialogBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When a cancel listener was passed, the button cancels instead of dismissing,
                    // so the same listener runs for both the button and the back key.
                    if (dialog != null) {
                        if (null != onCancelListener) {
                            dialog.cancel();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
        dialogBuilder.create().show();
    }

    /**
     * Copies the three sections out of mLandingResponse into fields so the getters below do not
     * walk the response each time; called only after mLandingResponse is replaced.
     */
    private void parseLandingStorms() {
        Log.v("BelnoTra", "Presenter : parseLandingStorms() START");
        if (mLandingResponse != null) {
            mStormResponses = mLandingResponse.getStormResponse();
            mTropicsResponse = mLandingResponse.getPageResponse().getTropicsResponse();
            mWatchesWarningResponse = mLandingResponse.getPageResponse().getWatchesWarningResponse();
        }
        Log.v("BelnoTra", "Presenter : parseLandingStorms() END");
    }

    /**
     * pageId must not be null. Returns the tab at tabIndex for the tropics or watches/warnings
     * page, or null when that page is not loaded, has no tabs or is too short.
     */
    public PageTabResponse getPageTabResponse(String pageId, int tabIndex) {
        Log.v("BelnoTra", "Presenter : getPageTabResponse() START with pageid = " + pageId + " , tabIndex = " + tabIndex);
        PageTabResponse pageTabResponse = null;
        if (pageId.equalsIgnoreCase(Constants.PAGE_ID_TROPICS) && mTropicsResponse != null) {
            List<PageTabResponse> pageTabResponses = mTropicsResponse.getPageTabs();
            // Example: with 3 tabs, tabIndex 2 returns the last tab and tabIndex 3 returns null; a
            // negative index is not guarded and List.get would throw.
            if (pageTabResponses != null && !pageTabResponses.isEmpty() && pageTabResponses.size() > tabIndex) {
                pageTabResponse = pageTabResponses.get(tabIndex);
            }
        } else if (pageId.equalsIgnoreCase(Constants.PAGE_ID_WATCHES_WARNINGS) && mWatchesWarningResponse != null) {
            List<PageTabResponse> pageTabResponses = mWatchesWarningResponse.getPageTabs();
            if (pageTabResponses != null && !pageTabResponses.isEmpty() && pageTabResponses.size() > tabIndex) {
                pageTabResponse = pageTabResponses.get(tabIndex);
            }
        }
        Log.v("BelnoTra", "Presenter : getPageTabResponse() END");
        return pageTabResponse;
    }

    /**
     * Looks up the storm case-insensitively through getStormResponse and returns its tab at
     * tabIndex, or null for an unknown id or an out-of-range index.
     */
    public StormTabs getStormTabResponse(String stormId, int tabIndex) {
        Log.v("BelnoTra", "Presenter : getStormTabResponse() START with tabIndex = " + tabIndex);
        StormTabs stormTabs = null;
        StormResponse stormResponse = getStormResponse(stormId);
        if(stormResponse != null) {
            List<StormTabs> stormTabsResponses = stormResponse.getStormTabs();
            if (stormTabsResponses != null && !stormTabsResponses.isEmpty() && stormTabsResponses.size() > tabIndex) {
                stormTabs = stormTabsResponses.get(tabIndex);
            }
        }
        Log.v("BelnoTra", "Presenter : getStormTabResponse() END");
        return stormTabs;
    }

    /**
     * The editor comes from checkIfAppRateDialogToBeShown with the incremented launch count
     * already put but not committed; each button commits it along with its own changes.
     * isFirstRequest picks the analytics category for whichever button is pressed.
     */
    private void showAppRateDialog(SharedPreferences.Editor editor, boolean isFirstRequest) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext, R.style.CustomAppCompatAlertDialogStyle);
        String appName = mContext.getString(R.string.app_name);
        dialogBuilder.setTitle(appName);
        dialogBuilder.setMessage(mContext.getString(R.string.app_rate_message_prefix) + " " + appName + " " + mContext.getString(R.string.app_rate_message_suffix));
        dialogBuilder.setPositiveButton(R.string.app_rate_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Once this flag is stored, checkIfAppRateDialogToBeShown returns early on every
                // later call.
                editor.putBoolean(Constants.PREF_APP_GOT_RATED, true);
                editor.commit();
                if (isFirstRequest) {
                    if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                        HurricanesConfiguration.getInstance().getGaTracker().logEvent(Constants.ANALYTICS_APP_RATE_FIRST_REQUEST_CATEGORY, Constants.ANALYTICS_APP_RATE_EVENT_ACTION_YES, null, 0);
                    }
                    Log.v("BelnoTra", "Analytics sendEvent : eventCategory = " + Constants.ANALYTICS_APP_RATE_FIRST_REQUEST_CATEGORY + " , eventAction = " + Constants.ANALYTICS_APP_RATE_EVENT_ACTION_YES);
                } else {
                    if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                        HurricanesConfiguration.getInstance().getGaTracker().logEvent(Constants.ANALYTICS_APP_RATE_FOLLOW_UP_REQUEST_CATEGORY, Constants.ANALYTICS_APP_RATE_EVENT_ACTION_YES, null, 0);
                    }
                    Log.v("BelnoTra", "Analytics sendEvent : eventCategory = " + Constants.ANALYTICS_APP_RATE_FOLLOW_UP_REQUEST_CATEGORY + " , eventAction = " + Constants.ANALYTICS_APP_RATE_EVENT_ACTION_YES);
                }
                // Opens the store app through the market: scheme; if no app handles it, the same
                // package id is opened as a web page instead.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + mContext.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No store app installed, fall back to the web store page
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                }
            }
        });
        dialogBuilder.setNeutralButton(R.string.app_rate_remind_later_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Remind later restarts the countdown: the follow-up launch and day thresholds
                // replace the old ones, the start time becomes now and the launch count restarts
                // at 0.
                editor.putLong(Constants.PREF_LAUNCHES_UNTIL_PROMPT, Constants.APP_RATE_FOLLOW_UP_REQUEST_LAUNCHES_UNTIL_PROMPT);
                editor.putLong(Constants.PREF_DAYS_UNTIL_PROMPT, Constants.APP_RATE_FOLLOW_UP_REQUEST_DAYS_UNTIL_PROMPT);
                editor.putLong(Constants.PREF_FIRST_RUN_TIME_STAMP, System.currentTimeMillis());
                editor.putLong(Constants.PREF_LAUNCH_COUNT, 0);
                editor.putBoolean(Constants.PREF_IS_FIRST_REQUEST, false);
                editor.commit();
                if (isFirstRequest) {
                    if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                        HurricanesConfiguration.getInstance().getGaTracker().logEvent(Constants.ANALYTICS_APP_RATE_FIRST_REQUEST_CATEGORY, Constants.ANALYTICS_APP_RATE_EVENT_ACTION_REMIND_ME, null, 0);
                    }
                    Log.v("BelnoTra", "Analytics sendEvent : eventCategory = " + Constants.ANALYTICS_APP_RATE_FIRST_REQUEST_CATEGORY + " , eventAction = " + Constants.ANALYTICS_APP_RATE_EVENT_ACTION_REMIND_ME);
                } else {
                    if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                        HurricanesConfiguration.getInstance().getGaTracker().logEvent(Constants.ANALYTICS_APP_RATE_FOLLOW_UP_REQUEST_CATEGORY, Constants.ANALYTICS_APP_RATE_EVENT_ACTION_REMIND_ME, null, 0);
                    }
                    Log.v("BelnoTra", "Analytics sendEvent : eventCategory = " + Constants.ANALYTICS_APP_RATE_FOLLOW_UP_REQUEST_CATEGORY + " , eventAction = " + Constants.ANALYTICS_APP_RATE_EVENT_ACTION_REMIND_ME);
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.app_rate_no_thanks_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // No thanks stores the flag that makes checkIfAppRateDialogToBeShown return at
                // once from then on.
                editor.putBoolean(Constants.PREF_DONT_SHOW_AGAIN, true);
                editor.commit();
                if (isFirstRequest) {
                    if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                        HurricanesConfiguration.getInstance().getGaTracker().logEvent(Constants.ANALYTICS_APP_RATE_FIRST_REQUEST_CATEGORY, Constants.ANALYTICS_APP_RATE_EVENT_ACTION_NO, null, 0);
                    }
                    Log.v("BelnoTra", "Analytics sendEvent : eventCategory = " + Constants.ANALYTICS_APP_RATE_FIRST_REQUEST_CATEGORY + " , eventAction = " + Constants.ANALYTICS_APP_RATE_EVENT_ACTION_NO);
                } else {
                    if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                        HurricanesConfiguration.getInstance().getGaTracker().logEvent(Constants.ANALYTICS_APP_RATE_FOLLOW_UP_REQUEST_CATEGORY, Constants.ANALYTICS_APP_RATE_EVENT_ACTION_NO, null, 0);
                    }
                    Log.v("BelnoTra", "Analytics sendEvent : eventCategory = " + Constants.ANALYTICS_APP_RATE_FOLLOW_UP_REQUEST_CATEGORY + " , eventAction = " + Constants.ANALYTICS_APP_RATE_EVENT_ACTION_NO);
                }
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * The context is used only when the instance is created; later calls ignore the argument, so a
     * new context must be given through setContext.
     */
    public static synchronized Presenter getInstance(Context context) {
        if (null == sPresenter) {
            sPresenter = new Presenter(context);
        }
        return sPresenter;
    }

    /**
     * Replaces the context used for dialogs, strings, intents and the connectivity check; it does
     * not rebuild the disk cache, queue or location manager.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Stores the UI listener, error flag and pending screen for mLandingResponseListener, then
     * either alerts or starts the fetch. With isCheckError false the network check is skipped and
     * the request is sent anyway.
     */
    public void sendApiRequest(LandingResponseListener landingResponseListener,
                               boolean isCheckError, String openScreen, Activity activity) {
        Log.v("BelnoTra", "Presenter : sendApiRequest() START");
        mLandingResponseListenerForUI = landingResponseListener;
        this.isCheckError = isCheckError;
        mOpenScreen = openScreen;

        if (this.isCheckError && !isNetworkAvailable()) {
            showAlert(mContext.getString(R.string.alert_message_network_not_available),
                    mContext.getString(R.string.alert_positive_text), null);
        } else {
            // Each call creates and starts a fresh HttpTask, and only the latest one is kept for
            // cancelCurrentRunningTask.
            mHttpTask = new HttpTask(mLandingResponseListener);
            mHttpTask.execute(mHurricaneConfig.getmHurricanesApiUrl());
            // The progress dialog is cancelable, so backing out of it cancels the task through the
            // cancel listener in showProgress.
            showProgress(true, activity);
        }
        Log.v("BelnoTra", "Presenter : sendApiRequest() END");
    }

    /**
     * Cancels the latest HttpTask with interruption and closes the progress dialog if it is
     * showing.
     */
    public void cancelCurrentRunningTask() {
        Log.v("BelnoTra", "Presenter : cancelApiRequest() START");
        if (mHttpTask != null) {
            mHttpTask.cancel(true);
        }

        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        Log.v("BelnoTra", "Presenter : cancelApiRequest() START");
    }

    public LandingResponse getLandingResponse() {
        return mLandingResponse;
    }

    /**
     * Returns the tab count of the matching loaded page, or 0 when pageId is null, unknown or that
     * page is not loaded.
     */
    public int getPageTabCount(final String pageId) {
        Log.v("BelnoTra", "Presenter : getPageTabCount() START with pageId = " + pageId);
        int tabCount = 0;
        if (pageId != null) {
            if (mTropicsResponse != null && pageId.equalsIgnoreCase(Constants.PAGE_ID_TROPICS)) {
                tabCount = mTropicsResponse.getPageTabs().size();
            }
            if (mWatchesWarningResponse != null && pageId.equalsIgnoreCase(Constants.PAGE_ID_WATCHES_WARNINGS)) {
                tabCount = mWatchesWarningResponse.getPageTabs().size();
            }
        }
        Log.v("BelnoTra", "Presenter : getPageTabCount() END");
        return tabCount;
    }

    public String getPageHeaderName(final String pageId) {
        String headerName = "";
        if (pageId != null) {
            if (mTropicsResponse != null && pageId.equalsIgnoreCase(Constants.PAGE_ID_TROPICS)) {
                headerName = mTropicsResponse.getPageName();
            }
            if (mWatchesWarningResponse != null && pageId.equalsIgnoreCase(Constants.PAGE_ID_WATCHES_WARNINGS)) {
                headerName = mWatchesWarningResponse.getPageName();
            }
        }
        return headerName;
    }

    public String getPageSubHeaderName(final String pageId) {
        String headerName = "";
        if (pageId != null) {
            if (mTropicsResponse != null && pageId.equalsIgnoreCase(Constants.PAGE_ID_TROPICS)) {
                headerName = mTropicsResponse.getPageSubhead();
            }
            if (mWatchesWarningResponse != null && pageId.equalsIgnoreCase(Constants.PAGE_ID_WATCHES_WARNINGS)) {
                headerName = mWatchesWarningResponse.getPageSubhead();
            }
        }
        return headerName;
    }

    /**
     * position must be a valid tab index for the chosen page, or List.get throws; returns null for
     * an unknown or unloaded page.
     */
    public String getPageTabText(final String pageId, int position) {
        Log.v("BelnoTra", "Presenter : getPageTabText() START with pageId = " + pageId + " , tabIndex = " + position);
        String pageTabText = null;
        if (pageId != null) {
            if (mTropicsResponse != null && pageId.equalsIgnoreCase(Constants.PAGE_ID_TROPICS)){
            pageTabText = mTropicsResponse.getPageTabs().get(position).getPageTabName();
            }
            if (mWatchesWarningResponse != null && pageId.equalsIgnoreCase(Constants.PAGE_ID_WATCHES_WARNINGS)){
                pageTabText = mWatchesWarningResponse.getPageTabs().get(position).getPageTabName();
            }
        }
        Log.v("BelnoTra", "Presenter : getPageTabText() END");
        return pageTabText;
    }

    /**
     * Builds a new list of tab names in server order; it is empty, not null, when the page is
     * unknown or not loaded.
     */
    public List<String> getPageTabsText(final String pageId) {
        Log.v("BelnoTra", "Presenter : getPageTabsText() START with pageId = " + pageId);
        List<String> pageTabsText = new ArrayList<>();
        if (pageId != null) {
            if (mTropicsResponse != null && pageId.equalsIgnoreCase(Constants.PAGE_ID_TROPICS)) {
                for (PageTabResponse pageTabResponse:mTropicsResponse.getPageTabs()) {
                    pageTabsText.add(pageTabResponse.getPageTabName());
                }
            }
            if (mWatchesWarningResponse != null && pageId.equalsIgnoreCase(Constants.PAGE_ID_WATCHES_WARNINGS)) {
                for (PageTabResponse pageTabResponse:mWatchesWarningResponse.getPageTabs()) {
                    pageTabsText.add(pageTabResponse.getPageTabName());
                }
            }
        }
        Log.v("BelnoTra", "Presenter : getPageTabsText() END");
        return pageTabsText;
    }

    /**
     * Treats a missing list the same as an empty one and returns 0.
     */
    public int getStormsCount() {
        return mStormResponses != null && !mStormResponses.isEmpty() ? mStormResponses.size() : 0;
    }

    /**
     * Storm ids are matched case-insensitively and the first match wins; 0 for a null id or an
     * unknown storm.
     */
    public int getStormsTabCount(final String stormId) {
        Log.v("BelnoTra", "Presenter : getStormsTabCount() START with stormId = " + stormId);
        int tabCount = 0;
        if (mStormResponses != null && stormId != null && !mStormResponses.isEmpty()) {
            for (StormResponse stormResponse: mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(stormId)) {
                    tabCount = stormResponse.getStormTabs().size();
                    break;
                }
            }
        }
        Log.v("BelnoTra", "Presenter : getStormTabResponse() END");
        return tabCount;
    }

    /**
     * position must be a valid tab index for the found storm, or List.get throws; returns null
     * when no storm matches.
     */
    public String getStormsTabText(final String stormId, int position) {
        Log.v("BelnoTra", "Presenter : getStromsTabText() START with tabIndex = " + position);
        String tabText = null;
        if (mStormResponses != null && !mStormResponses.isEmpty() && stormId != null) {
            for (StormResponse stormResponse: mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(stormId)) {
                    StormTabs stormTabs = stormResponse.getStormTabs().get(position);
                    tabText = stormTabs.getStormTabName();
                    break;
                }
            }
        }
        Log.v("BelnoTra", "Presenter : getStromsTabText() END");
        return tabText;
    }

    /**
     * Finds the storm first, then collects its tab names; the list is empty when the id is null or
     * unknown.
     */
    public List<String> getStormsTabsText(final String stormId) {
        Log.v("BelnoTra", "Presenter : getStromsTabsText() START stormId = " + stormId);
        List<String> tabsText = new ArrayList<>();
        if (mStormResponses != null && !mStormResponses.isEmpty() && stormId != null) {
            StormResponse stormResponse = null;
            for (StormResponse stormResp : mStormResponses) {
                if (stormResp.getId().equalsIgnoreCase(stormId)) {
                    stormResponse = stormResp;
                    break;
                }
            }
            if (stormResponse != null) {
                for (StormTabs stormTabs : stormResponse.getStormTabs()) {
                    tabsText.add(stormTabs.getStormTabName());
                }
            }
        }
        Log.v("BelnoTra", "Presenter : getStromsTabText() END");
        return tabsText;
    }

    /**
     * Returns the storm's name, or an empty string when no storm matches.
     */
    public String getStormsTabHeaderName(final String stormId) {
        String headerName = "";
        if (stormId != null && mStormResponses != null && !mStormResponses.isEmpty()) {
            for (StormResponse stormResponse : mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(stormId)) {
                    headerName = stormResponse.getStormName();
                    break;
                }
            }
        }
        return headerName;
    }

    /**
     * Returns the storm's type, used as its sub header, or an empty string when no storm matches.
     */
    public String getStormsTabSubHeaderName(final String stormId) {
        String headerName = "";
        if (stormId != null && mStormResponses != null && !mStormResponses.isEmpty()) {
            for (StormResponse stormResponse : mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(stormId)) {
                    headerName = stormResponse.getStormType();
                    break;
                }
            }
        }
        return headerName;
    }

    /**
     * Returns the id at position, or an empty string when the list is missing or too short;
     * position must not be negative.
     */
    public String getStormsId(int position) {
        String id = "";
        if (mStormResponses != null && !mStormResponses.isEmpty() && mStormResponses.size() > position) {
            id = mStormResponses.get(position).getId();
        }
        return id;
    }

    /**
     * True only when a loaded storm has this id, compared case-insensitively.
     */
    public boolean isStormIdValid(final String stormId) {
        if (stormId != null && mStormResponses != null && !mStormResponses.isEmpty()) {
            for (StormResponse stormResponse : mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(stormId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shared lookup for getStormTabResponse; returns the first storm whose id matches
     * case-insensitively, or null.
     */
    public StormResponse getStormResponse(String stormId) {
        Log.v("BelnoTra", "Presenter : getStormResponse() START");
        StormResponse stormResponseTmp = null;
        if(mStormResponses != null && !mStormResponses.isEmpty() && stormId != null) {
            for (StormResponse stormResponse : mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(stormId)) {
                    stormResponseTmp = stormResponse;
                    break;
                }
            }
        }
        Log.v("BelnoTra", "Presenter : getStormResponse() END");
        return stormResponseTmp;
    }

    /**
     * After this the context is null and the Volley queue is stopped, so this instance should not
     * be used again; clearing sPresenter makes the next getInstance build a new one.
     */
    public void release() {
        Log.v("BelnoTra", "Presenter : release() START");
        mContext = null;
        if (mLandingResponse != null) {
            mLandingResponse.release();
        }
        mTropicsResponse = null;
        mWatchesWarningResponse = null;
        mStormResponses = null;
        if (mDiskCache != null) {
            mDiskCache.release();
        }
        mDiskCache = null;
        if (mCustomLocationManager != null) {
            mCustomLocationManager.release();
        }
        if (mVolleyRequestQueue != null) {
            mVolleyRequestQueue.stop();
        }
        sPresenter = null;
        Log.v("BelnoTra", "Presenter : release() END");
    }

    /**
     * Subclass of ImageRequest used only by getBitmapFromVolleyCache to run Volley's image
     * decoding on a cached entry without sending a request, so it is built with null URL and
     * listeners.
     */
    private static class CustomVolleyImageRequest extends ImageRequest {

        public CustomVolleyImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
            super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        }

        // Widened to public so cached entries can be decoded outside a request
        @Override
        public Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Memory cache handed to the ImageLoader: getBitmap always returns null and putBitmap keeps
     * nothing, so decoded bitmaps are not held in memory.
     */
    private static class VolleyInMemoryCache implements ImageLoader.ImageCache {

        @Override
        public Bitmap getBitmap(String url) {
            return null;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {

        }
    }

    /**
     * Returns null when the key is null or the disk cache has been released.
     */
    public DiskCache.CacheData getBitmapFromCache(String key) {
        return mDiskCache != null && key != null ? mDiskCache.get(key) : null;
    }

    /**
     * Reads the raw Volley cache entry for key, which must equal the cache key the request was
     * stored under, and decodes it on the calling thread. Returns null when there is no queue,
     * cache or entry.
     */
    public DiskCache.CacheData getBitmapFromVolleyCache(String key) {
        DiskCache.CacheData cacheData = null;
        if (mVolleyRequestQueue != null && mVolleyRequestQueue.getCache() != null) {
            Cache.Entry entry = mVolleyRequestQueue.getCache().get(key);
            if (entry != null) {
                // Limits of 0 by 0 make Volley decode the bitmap at full size.
                CustomVolleyImageRequest customVolleyImageRequest = new CustomVolleyImageRequest(null, null, 0, 0, null, null);
                Response<Bitmap> response = customVolleyImageRequest.parseNetworkResponse(new NetworkResponse(entry.data, entry.responseHeaders));
                cacheData = new DiskCache.CacheData();
                cacheData.mBitmap = response.result;
                // The entry's expiry is not checked, so any stored entry is marked valid; if
                // decoding fails Volley's error response has a null result, so mBitmap can be null
                // here.
                cacheData.isValid = true;
            }
        }
        return cacheData;
    }

    /**
     * Null key, null bitmap or a released cache turn this into a no-op.
     */
    public void putBitmapIntoCache(String key, Bitmap bitmap) {
        if (mDiskCache != null && key != null && bitmap != null) {
            mDiskCache.put(key, bitmap);
        }
    }

    /**
     * Invalidates one disk-cache entry; mLandingResponseListener invalidates the whole cache
     * instead.
     */
    public void invalidateBitmapIntoCache(String key) {
        if (mDiskCache != null && key != null) {
            mDiskCache.invalidate(key);
        }
    }

    /**
     * Opens the screen for pageId, tried in order: the tropics page id, the watches/warnings page
     * id, the first in-app notification id, then each storm id. Ids come from the loaded response
     * and compare case-insensitively; a null pageId matches nothing.
     */
    public void handlePushNotificationClick(String pageId) {
        Log.v("BelnoTra", "Presenter : handlePushNotificationClick() START with pageId = " + pageId);
        String eventAction = Constants.ANALYTICS_PUSH_ALERT_EVENT_ACTION_STORM_UPDATES;
        if (mLandingResponse != null) {
            Intent intent = null;
            if (null != mTropicsResponse && mTropicsResponse.getPageId().equalsIgnoreCase(pageId)) {
                intent = new Intent(mContext, HurricanesPageActivity.class);
                intent.putExtra(Constants.INTENT_EXTRA_PAGE_ID, Constants.INTENT_EXTRA_PAGE_TROPICS);
            } else if (mWatchesWarningResponse != null && mWatchesWarningResponse.getPageId().equalsIgnoreCase(pageId)) {
                intent = new Intent(mContext, HurricanesPageActivity.class);
                intent.putExtra(Constants.INTENT_EXTRA_PAGE_ID, Constants.INTENT_EXTRA_PAGE_WATCHES_WARNINGS);
            } else if (mLandingResponse != null && mLandingResponse.getNotifications() != null && !mLandingResponse.getNotifications().isEmpty()
                    && mLandingResponse.getNotifications().get(0) != null && mLandingResponse.getNotifications().get(0).getId().equalsIgnoreCase(pageId)) {
                // Only the first notification is checked, and this is the only branch that changes
                // the analytics action.
                intent = new Intent(mContext, NotificationActivity.class);
                intent.putExtra(Constants.INTENT_EXTRA_PAGE_ID, pageId);
                eventAction = Constants.ANALYTICS_PUSH_ALERT_EVENT_ACTION_MET_UPDATES;
            } else if (null != mStormResponses) {
                for (StormResponse stormResponse : mStormResponses) {
                    if (stormResponse.getId().equalsIgnoreCase(pageId)) {
                        intent = new Intent(mContext, HurricanesPageActivity.class);
                        intent.putExtra(Constants.INTENT_EXTRA_ID, stormResponse.getId());
                        intent.putExtra(Constants.INTENT_EXTRA_PAGE_ID, Constants.INTENT_EXTRA_PAGE_STORMS);
                        break;
                    }
                }
            }

            // Loaded data without a match sends the user to the soft landing screen in
            // notification mode.
            if (null == intent) {
                intent = new Intent(mContext, SoftLandingActivity.class);
                intent.putExtra(Constants.INTENT_EXTRA_SOFT_LANDING_MODE, Constants.SOFT_LANDING_MODE_NOTIFICATION);
            }

            if (null != intent) {
                mContext.startActivity(intent);
            }
        } else {
            // With no landing data the soft landing mode depends on connectivity: network mode
            // when offline, notification mode otherwise.
            if (!isNetworkAvailable()) {
                Intent intent = new Intent(mContext, SoftLandingActivity.class);
                intent.putExtra(Constants.INTENT_EXTRA_SOFT_LANDING_MODE, Constants.SOFT_LANDING_MODE_NETWORK);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, SoftLandingActivity.class);
                intent.putExtra(Constants.INTENT_EXTRA_SOFT_LANDING_MODE, Constants.SOFT_LANDING_MODE_NOTIFICATION);
                mContext.startActivity(intent);
            }
        }

        // Logged for every click, using pageId as the label; the action stays storm updates unless
        // the notification branch matched.
        if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
            HurricanesConfiguration.getInstance().getGaTracker().logEvent(Constants.ANALYTICS_PUSH_ALERT_EVENT_CATEGORY, eventAction, pageId, 0);
        }
        Log.v("BelnoTra", "Analytics sendEvent : eventCategory = " + Constants.ANALYTICS_PUSH_ALERT_EVENT_CATEGORY + " , eventAction = " + eventAction + " , eventLabel = " + pageId);
        Log.v("BelnoTra", "Presenter : handlePushNotificationClick() END");
    }

    /**
     * Returns null, not an empty list, when no landing response is loaded.
     */
    public List<Notification> getInAppNotification() {
        return mLandingResponse != null ? mLandingResponse.getNotifications() : null;
    }

    /**
     * Returns at once once the user has rated or refused. Otherwise it counts this launch and
     * shows the dialog only when both the launch threshold and the day threshold have been met;
     * without stored values both thresholds are 0, so the first call already shows it.
     */
    public void checkIfAppRateDialogToBeShown() {
        Log.v("BelnoTra", "Presenter : checkIfAppRateDialogToBeShown() START");
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
        if (prefs.getBoolean(Constants.PREF_DONT_SHOW_AGAIN, false)) {
            Log.v("BelnoTra", "User has choosen not to show app rate dialog");
            return;
        } else if (prefs.getBoolean(Constants.PREF_APP_GOT_RATED, false)) {
            Log.v("BelnoTra", "User has already rated the app");
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Example: a stored count of 4 becomes 5; with launchesUntilPrompt 5 the launch condition
        // passes.
        long launchCount = prefs.getLong(Constants.PREF_LAUNCH_COUNT, 0) + 1;
        editor.putLong(Constants.PREF_LAUNCH_COUNT, launchCount);

        long launchTimeStamp = prefs.getLong(Constants.PREF_FIRST_RUN_TIME_STAMP, 0);
        long prefDaysUntilPrompt = prefs.getLong(Constants.PREF_DAYS_UNTIL_PROMPT, 0);
        long prefLaunchUntilPrompt = prefs.getLong(Constants.PREF_LAUNCHES_UNTIL_PROMPT, 0);
        // Defaults to true until remind later stores false, which switches the analytics category
        // to follow-up.
        boolean isFirstRequest = prefs.getBoolean(Constants.PREF_IS_FIRST_REQUEST, true);

        Log.v("BelnoTra", "launchCount = " + launchCount + " , launchTimeStamp = " + launchTimeStamp);
        Log.v("BelnoTra", "launchesUntilPrompt = " + prefLaunchUntilPrompt + " , daysUntilPrompt = " + prefDaysUntilPrompt);

        if (launchCount >= prefLaunchUntilPrompt) {
            Log.v("BelnoTra", "launches condition gets satisfied");
            // Days are turned into milliseconds in long arithmetic, because prefDaysUntilPrompt is
            // long; 3 days adds 3 × 86,400,000 = 259,200,000 ms to the start time stamp.
            if (System.currentTimeMillis() >= (launchTimeStamp + (prefDaysUntilPrompt * 24 * 60 * 60 * 1000))) {
                Log.v("BelnoTra", "days condition gets satisfied");
                // The launch count put above is saved only when a dialog button commits the
                // editor.
                showAppRateDialog(editor, isFirstRequest);
            } else {
                editor.commit();
            }
        } else {
            editor.commit();
        }
        Log.v("BelnoTra", "Presenter : checkIfAppRateDialogToBeShown() END");
    }

    public boolean isAppMinimized() {
        return isAppMinimized;
    }

    public void setAppMinimized(boolean appMinimized) {
        isAppMinimized = appMinimized;
    }

    public long getAppMinimizedAt() {
        return mAppMinimizedAt;
    }

    public void setAppMinimizedAt(long appMinimizedAt) {
        mAppMinimizedAt = appMinimizedAt;
    }

    public long getLandingRequestMinTimeInterval() {
        return mLandingRequestMinTimeInterval;
    }

    public void setLandingRequestMinTimeInterval(long landingRequestMinTimeInterval) {
        mLandingRequestMinTimeInterval = landingRequestMinTimeInterval;
    }

    /**
     * Reports whether the active network is connected; a missing ConnectivityManager or no active
     * network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        return (null != activeNetwork) && activeNetwork.isConnected();
    }

    public PageResponse getTropicsResponse() {
        return mTropicsResponse;
    }

    public PageResponse getWatchesWarningResponse() {
        return mWatchesWarningResponse;
    }

    public List<StormResponse> getStormResponses() {
        return mStormResponses;
    }

    public boolean isZoomInActivityVisible() {
        return isZoomInActivityVisible;
    }

    public void setZoomInActivityVisible(boolean zoomInActivityVisible) {
        isZoomInActivityVisible = zoomInActivityVisible;
    }

    /**
     * Shows the bar only when the first in-app notification is active; with no data, no
     * notifications or an inactive first one the bar is hidden.
     */
    public void checkIfNotificationBarToBeShown(LinearLayout parentContainer, RelativeLayout notificationBar, TextView notificationText) {
        Log.v("BelnoTra", "Presenter : checkIfNotificationBarToBeShown() START");
        List<Notification> notifications = mLandingResponse != null ? mLandingResponse.getNotifications() : null;
        if (null != notifications && !notifications.isEmpty()) {
            String active = notifications.get(0).getActive();
            String id = notifications.get(0).getId();

            // Records the first notification's id; it is not compared against anything else in
            // this class.
            if (!id.equalsIgnoreCase(mCurrentNotificationId)) {
                mCurrentNotificationId = id;
            }

            // The active field is a string, matched case-insensitively against "true"; any other
            // value hides the bar.
            if (active.equalsIgnoreCase("true")) {
                // Slides the bar's children down from one own height above (-1.0) to their place,
                // over 1000 ms with no delay between children.
                TranslateAnimation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                slideDown.setDuration(1000);
                LayoutAnimationController lac = new LayoutAnimationController(slideDown, 0);
                notificationBar.setLayoutAnimation(lac);
                notificationBar.setLayoutAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                notificationBar.setVisibility(View.VISIBLE);
                // Loads the typeface from assets on every call and adds a one-pixel dark gray
                // shadow behind the text.
                notificationText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), Constants.ROBOTO_REGULAR));
                notificationText.setShadowLayer(1, 1, 1, Color.rgb(34, 34, 34));
                notificationText.setText(notifications.get(0).getText());

            } else {
                notificationBar.setVisibility(View.GONE);
            }
        } else {
            notificationBar.setVisibility(View.GONE);
        }
        Log.v("BelnoTra", "Presenter : checkIfNotificationBarToBeShown() END");
    }

    public List<List<String>> getLoopImages() {
        return mLoopImages;
    }

    public void setLoopImages(List<List<String>> loopImages) {
        mLoopImages = loopImages;
    }

    /**
     * Requests every URL with the same listener, so the listener must work out which image each
     * callback is for. Volley's ImageLoader first calls back at once with no bitmap, then again
     * with the result or an error.
     */
    public void downloadImageBitmapThroughVolley(String[] imageUrls, ImageLoader.ImageListener imageListener, int tag, int totalTag) {
        Log.v("BelnoTra", "Presenter : downloadImageBitmapThroughVolley() START");
        if (mVolleyImageLoader != null && imageUrls != null && imageUrls.length > 0) {
            for (int i = 0; i < imageUrls.length; i++) {
                mVolleyImageLoader.get(imageUrls[i], imageListener);
            }
        }
        Log.v("BelnoTra", "Presenter : downloadImageBitmapThroughVolley() END");
    }

    /**
     * The filter accepts every request, so this cancels all pending requests in the shared queue,
     * not only image downloads.
     */
    public void cancelDownloadImageBitmapThroughVolley() {
        Log.v("BelnoTra", "Presenter : cancelDownloadImageBitmapThroughVolley() START");
        if (mVolleyRequestQueue != null) {
            mVolleyRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        Log.v("BelnoTra", "Presenter : cancelDownloadImageBitmapThroughVolley() END");
    }

    /**
     * Unlike the other location methods this one has no null check; it relies on the manager
     * created in the constructor.
     */
    public void enableLocationManager() {
        Log.v("BelnoTra", "Presenter : enableLocationManager() START");
        mCustomLocationManager.enable();
        Log.v("BelnoTra", "Presenter : enableLocationManager() END");
    }

    public void disableLocationManager() {
        Log.v("BelnoTra", "Presenter : disableLocationManager() START");
        if (mCustomLocationManager != null) {
            mCustomLocationManager.disable();
        }
        Log.v("BelnoTra", "Presenter : disableLocationManager() END");
    }

    /**
     * The listener is passed straight to the location manager, which this Presenter shares across
     * screens.
     */
    public void setLocationUpdateListener(CustomLocationManager.LocationUpdateListener locationUpdateListener) {
        if (mCustomLocationManager != null) {
            mCustomLocationManager.setLocationUpdateListener(locationUpdateListener);
        }
    }

    public boolean isLocationDialogToBeShown() {
        return isLocationDialogToBeShown;
    }

    public void setLocationDialogToBeShown(boolean locationDialogToBeShown) {
        isLocationDialogToBeShown = locationDialogToBeShown;
    }
}
