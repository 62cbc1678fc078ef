/*
 * Runs as the Android Application and sets shared services up before any screen. It stores itself
 * in a static field and registers the HurricanesConfiguration singleton as the AppConfiguration
 * observer before triggering the download. It then starts Carnival and Reveal and subscribes to
 * foreground events. Later, the configuration supplies the Reveal key and comScore values.
 * Navigation source, storm id and the minimum-version flag are plain in-memory fields.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.belnotra.androidhurricanesapp.common.CarnivalPushManager;
import com.belnotra.androidhurricanesapp.common.Foreground;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.ComScoreValue;
import com.belnotra.appconfig.main.AppConfiguration;
import com.stepleaderdigital.reveal.Reveal;

public class HurricanesApplication extends Application implements Foreground.Listener {
    private static HurricanesApplication mHurricanesApplication;
    private String mNavigationSource;
    private String mStormId;

    private boolean isMinimumVersionCheckFailed = false;
    private HurricanesConfiguration mHurricanesConfigurationInstance;

    /**
     * The static instance is assigned first, the observer is set before initialize() and
     * download(), and Reveal is set up only after setUpConfigData.
     */
    @Override
    public void onCreate() {
        Log.v(Constants.LOG_TAG, "HurricanesApplication START");
        super.onCreate();
        mHurricanesApplication = this;

        // This will be the singleton for the Hurricanes app
        mHurricanesConfigurationInstance = HurricanesConfiguration.getInstance();

        // Register mHurricanesConfigurationInstance as the observer of the configuration download
        AppConfiguration appConfiguration = AppConfiguration.getInstance(getApplicationContext());
        appConfiguration.setObserver(mHurricanesConfigurationInstance);
        appConfiguration.initialize();
        appConfiguration.download();

        mHurricanesConfigurationInstance.setUpConfigData(appConfiguration);

        // Initializing Carnival util
        CarnivalPushManager.startEngine(this);

        initializeRevealSDK();

        Log.v(Constants.LOG_TAG, "HurricanesApplication END");

    }

    // Get singleton instance of HurricanesApplication
    public static HurricanesApplication getInstance() {
        // This returns null until onCreate has run, because the field is assigned only there.
        return mHurricanesApplication;
    }

    public String getNavigationSource() {
        return mNavigationSource;
    }

    public void setNavigationSource(String navigationSource) {
        this.mNavigationSource = navigationSource;
    }

    public void setStormId(String stormId) {
        this.mStormId = stormId;
    }

    public String getStormId() {
        return mStormId;
    }

    public boolean isMinimumVersionCheckFailed() {
        return isMinimumVersionCheckFailed;
    }

    public void setMinimumVersionCheckFailed(boolean minimumVersionCheckFailed) {
        isMinimumVersionCheckFailed = minimumVersionCheckFailed;
    }

    /**
     * Android calls attachBaseContext before onCreate, so MultiDex is installed before the rest of
     * start-up runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    //Reveal SDK Start
    private void initializeRevealSDK() {
        // The key is applied only when it is non-null and non-empty. The foreground listener below
        // is registered either way.
        String revealAPIKey = mHurricanesConfigurationInstance.getRevealAPIKey();
        if (revealAPIKey != null && !revealAPIKey.isEmpty()) {
            Reveal.getInstance().setAPIKey(revealAPIKey);
        }
        // Register to get Foreground/Background events
        Foreground.get(this).addListener(this);
    }

    // Keeps track of number of times the app has started
    private int launchCount;
    // Flag to determine if Reveal has already been started
    private boolean alreadyRunning = false;

    @Override
    public void onBecameForeground() {
        Reveal.RevealLogger.d("Reveal test app is now running in the foreground");

        // Increments the number of times the app has started
        launchCount++;
        // launchCount is never persisted, so it counts foreground transitions in this process
        // only. The first transition moves the count from 0 to 1 and sets up comScore; the second
        // makes it 2 and skips comScore for the rest of the process.
        if (launchCount == 1) {
            setupComScoreSDK(mHurricanesConfigurationInstance.getComScoreValue());
        }
        Log.d("launchCount", "onBecameForeground: " + launchCount);

        // First time in the foreground: start Reveal
        if (!alreadyRunning) {
            alreadyRunning = true;
            String revealAPIKey = mHurricanesConfigurationInstance.getRevealAPIKey();
            // Reveal is started only with a non-empty key; later foregrounds take the restart
            // branch.
            if (revealAPIKey != null && !revealAPIKey.isEmpty()) {
                Reveal.getInstance().start(this);
            }
        } else {
            // Reveal was already started, so restart it
            Reveal.getInstance().restart(this);
        }


    }

    @Override
    public void onBecameBackground() {
        Reveal.RevealLogger.d("Reveal test app is now running in the background");
    }

    private void setupComScoreSDK(ComScoreValue comScoreValue) {
        // comScore is configured and started only when both values are non-null. The client is
        // added before Analytics.start so that start sees it.
        if (comScoreValue.getC2Value() != null && comScoreValue.getPublisherSecretCode() != null) {
                PublisherConfiguration publisherConfiguration = new PublisherConfiguration.Builder()
                        .publisherId(comScoreValue.getC2Value())
                        .publisherSecret(comScoreValue.getPublisherSecretCode())
                        .usagePropertiesAutoUpdateMode(20500)
                        .usagePropertiesAutoUpdateInterval(Constants.I_TIMEINTERVAL_FOREGROUND_COMSCORE)
                        .build();
                Analytics.getConfiguration().addClient(publisherConfiguration);
                Analytics.start(getApplicationContext());
            }

    }

}
