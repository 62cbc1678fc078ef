/*
 * Holds the app's configuration values in one process-wide instance. setUpConfigData copies the
 * plain keys into fields, rebuilds the nested sections into model objects, and recomputes the
 * minimum-version flag. onConfigurationUpdated repeats that whole read for each newly loaded
 * configuration. The getters only return what the last read stored, so until setUpConfigData has
 * run the objects read null, except the empty default ComScoreValue, and the ints read zero. The
 * two layout heights come from their setters alone, and a reload leaves them as they were.
 */
package com.belnotra.androidhurricanesapp.common;

import android.util.Log;

import com.belnotra.androidhurricanesapp.BuildConfig;
import com.belnotra.androidhurricanesapp.model.ComScoreValue;
import com.belnotra.androidhurricanesapp.model.MaxMap;
import com.belnotra.androidhurricanesapp.model.response.Cords;
import com.belnotra.androidhurricanesapp.model.response.TropicalMap;
import com.belnotra.androidhurricanesapp.model.response.ZoomLevel;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;
import com.belnotra.appconfig.main.AppConfiguration;
import com.belnotra.appconfig.main.AppConfigurationObserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration values, read from AppConfiguration by setUpConfigData at start and again
 * whenever a downloaded configuration has been loaded. Also holds the layout heights the landing
 * screen measures for the map screens.
 */
public class HurricanesConfiguration implements AppConfigurationObserver {
    /**
     * Built lazily by getInstance and never reset, so every caller shares one instance.
     */
    private static HurricanesConfiguration mInstance;

    private String mHurricanesApiUrl;
    private String mAdTag;
    private String mRevealAPIKey;
    private String mCarnivalSDKKey;
    /**
     * Starts as an empty object, so getComScoreValue is not null before the first read. Each read
     * replaces it with a new object.
     */
    private ComScoreValue mComScoreValue = new ComScoreValue();
    private String mPlanPrepareUrl;
    private String mWeatherNewsUrl;
    private String mSettingsMetHeader;
    private String mDefaultLat;
    private String mDefaultLong;
    private MaxMap mMaxMap;
    private TropicalMap mTropicalMap;
    private TropicalMap mLocalRadarMap;
    private GoogleEventTracker mGaTracker;
    /**
     * Stays 0 until setBrandingBarHeight is called.
     */
    private int mBrandingBarHeight;
    private int mAdLayoutHeight;

    private HurricanesConfiguration() {
    }

    /**
     * Synchronized so that two threads making the first call cannot build two instances.
     */
    public static synchronized HurricanesConfiguration getInstance() {
        if (mInstance == null) {
            mInstance = new HurricanesConfiguration();
        }
        return mInstance;
    }

    public void setUpConfigData(AppConfiguration appConfiguration) {
        mHurricanesApiUrl = appConfiguration.getString("hurricanesApiUrl");
        mAdTag = appConfiguration.getString("adTag");
        mRevealAPIKey = appConfiguration.getString("revealApiKey");
        mCarnivalSDKKey = appConfiguration.getString("carnivalSdkKey");
        mPlanPrepareUrl = appConfiguration.getString("planPrepareUrl");
        mWeatherNewsUrl = appConfiguration.getString("weatherNewsUrl");
        mSettingsMetHeader = appConfiguration.getString("settingsMetHeader");
        mDefaultLat = appConfiguration.getString("defaultLat");
        mDefaultLong = appConfiguration.getString("defaultLong");

        // Filled as a local and assigned at the end. A caller still holding the previous object
        // keeps its values, and a missing section gives an object with both values unset.
        ComScoreValue comScoreValue = new ComScoreValue();
        JSONObject comScore = appConfiguration.getJSONObject("comScore");
        if (comScore != null) {
            // The null default makes a missing key read null rather than an empty string.
            comScoreValue.setC2Value(comScore.optString("c2Value", null));
            comScoreValue.setPublisherSecretCode(comScore.optString("publisherSecretCode", null));
        }
        mComScoreValue = comScoreValue;

        // A missing section sets the field to null, which clears a map account kept from an
        // earlier configuration.
        JSONObject maxMap = appConfiguration.getJSONObject("maxMap");
        if (maxMap != null) {
            mMaxMap = new MaxMap();
            mMaxMap.setMemberId(maxMap.optString("memberId", null));
            mMaxMap.setMapId(maxMap.optString("mapId", null));
        } else {
            mMaxMap = null;
        }

        // Both maps share one JSON shape, and a missing section gives null.
        mTropicalMap = toTropicalMap(appConfiguration.getJSONObject("tropicalMap"));
        mLocalRadarMap = toTropicalMap(appConfiguration.getJSONObject("localRadarMap"));

        // The tracker takes its tracking ID from R.xml.global_tracker
        mGaTracker = GoogleEventTracker.getInstance(appConfiguration.getContext(), null);

        // A configuration that asks for a newer app sends the landing screen to ForceUpdateActivity
        int minimumVersion = appConfiguration.getInt("minimumVersion", 0);
        // Recomputed on every read, so a later configuration with a lower minimum clears the flag.
        // For example, minimumVersion 12 with VERSION_CODE 10 sets it true, and a missing key
        // reads 0, which sets it false for any positive version code.
        HurricanesApplication.getInstance().setMinimumVersionCheckFailed(
                minimumVersion > BuildConfig.VERSION_CODE);
        Log.v(Constants.LOG_TAG, "HurricanesConfiguration: feed " + mHurricanesApiUrl
                + ", minimum version " + minimumVersion);
    }

    /**
     * A map of the configuration: {"cords": {"lat", "lon"}, "layer", "loop", "zoom", "overlays": [...],
     * "transparency"}; layer and overlays are WeatherMappingConstant keys.
     */
    private static TropicalMap toTropicalMap(JSONObject map) {
        // No defaults are built for a missing section; the caller gets null.
        if (map == null) {
            return null;
        }
        JSONObject cords = map.optJSONObject("cords");
        List<String> overlays = new ArrayList<String>();
        JSONArray overlayArray = map.optJSONArray("overlays");
        // The null check sits in the loop condition, so a missing overlays array gives an empty
        // list, not null.
        for (int i = 0; overlayArray != null && i < overlayArray.length(); i++) {
            overlays.add(overlayArray.optString(i));
        }
        // A missing loop reads false and a missing transparency reads 0. The zoom is always
        // wrapped in a ZoomLevel, even when its string is null, while a missing cords object gives
        // null coordinates.
        return new TropicalMap(
                cords == null ? null : new Cords(cords.optString("lat", null), cords.optString("lon", null)),
                map.optString("layer", null),
                map.optBoolean("loop"),
                new ZoomLevel(map.optString("zoom", null)),
                overlays,
                map.optInt("transparency"));
    }

    /**
     * Each field set by setUpConfigData takes the new configuration's value.
     */
    @Override
    public void onConfigurationUpdated(AppConfiguration appConfiguration) {
        // A newly downloaded configuration was loaded: take its values
        setUpConfigData(appConfiguration);
    }

    public String getmHurricanesApiUrl() {
        return mHurricanesApiUrl;
    }

    public String getmAdTag() {
        return mAdTag;
    }

    public String getRevealAPIKey() {
        return mRevealAPIKey;
    }

    public String getCarnivalSDKKey() {
        return mCarnivalSDKKey;
    }

    public ComScoreValue getComScoreValue() {
        return mComScoreValue;
    }

    public String getmPlanPrepareUrl() {
        return mPlanPrepareUrl;
    }

    public String getmWeatherNewsUrl() {
        return mWeatherNewsUrl;
    }

    public String getmSettingsMetHeader() {
        return mSettingsMetHeader;
    }

    public String getmDefaultLat() {
        return mDefaultLat;
    }

    public String getmDefaultLong() {
        return mDefaultLong;
    }

    public MaxMap getMaxMap() {
        return mMaxMap;
    }

    public TropicalMap getTropicalMap() {
        return mTropicalMap;
    }

    public TropicalMap getLocalRadarMap() {
        return mLocalRadarMap;
    }

    /**
     * Fetched again through getInstance on every read of the configuration.
     */
    public GoogleEventTracker getGaTracker() {
        return mGaTracker;
    }

    public int getBrandingBarHeight() {
        return mBrandingBarHeight;
    }

    /**
     * Set by callers after measuring; setUpConfigData never writes it.
     */
    public void setBrandingBarHeight(int brandingBarHeight) {
        mBrandingBarHeight = brandingBarHeight;
    }

    public int getAdLayoutHeight() {
        return mAdLayoutHeight;
    }

    public void setAdLayoutHeight(int adLayoutHeight) {
        mAdLayoutHeight = adLayoutHeight;
    }
}
