package com.belnotra.appconfig.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's configuration: a JSON document. initialize() loads the last downloaded one when the
 * app has stored one, else the app's bundled default (res/raw/config). download() fetches the
 * document from the URL the loaded configuration names under "configurationUrl", off the main
 * thread; a good answer is stored, loaded and reported to the observer on the main thread, a
 * failure keeps what is loaded.
 */
public class AppConfiguration {
    private static final String LOG_TAG = "AppConfiguration";
    /** File in the app's files folder that holds the last downloaded configuration. */
    public static final String STORED_CONFIGURATION_FILE = "appconfig.json";
    public static final String KEY_CONFIGURATION_URL = "configurationUrl";
    private static final String BUNDLED_CONFIGURATION_NAME = "config";
    private static final int TIMEOUT_MS = 15000;

    private static AppConfiguration mInstance;
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private JSONObject mConfiguration = new JSONObject();
    private AppConfigurationObserver mObserver;

    private AppConfiguration(Context context) {
        mContext = context;
    }

    public static synchronized AppConfiguration getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // One per application object: the process has one, a test run makes a new one per test
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new AppConfiguration(appContext);
        }
        return mInstance;
    }

    public void setObserver(AppConfigurationObserver observer) {
        mObserver = observer;
    }

    public Context getContext() {
        return mContext;
    }

    public void initialize() {
        File stored = new File(mContext.getFilesDir(), STORED_CONFIGURATION_FILE);
        try {
            InputStream in;
            if (stored.exists()) {
                Log.v(LOG_TAG, "initialize: stored configuration");
                in = new FileInputStream(stored);
            } else {
                Log.v(LOG_TAG, "initialize: bundled configuration");
                int resId = mContext.getResources().getIdentifier(BUNDLED_CONFIGURATION_NAME, "raw",
                        mContext.getPackageName());
                in = mContext.getResources().openRawResource(resId);
            }
            mConfiguration = new JSONObject(readAll(in));
        } catch (IOException | JSONException e) {
            Log.e(LOG_TAG, "initialize: cannot load the configuration", e);
        }
    }

    public void download() {
        final String url = getString(KEY_CONFIGURATION_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String document = fetch(url);
                    final JSONObject configuration = new JSONObject(document);
                    store(document);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mConfiguration = configuration;
                            Log.v(LOG_TAG, "download: configuration loaded from " + url);
                            if (mObserver != null) {
                                mObserver.onConfigurationUpdated(AppConfiguration.this);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Offline or a bad answer: the loaded configuration stays
                    Log.w(LOG_TAG, "download: failed from " + url + ": " + e);
                }
            }
        }, "AppConfiguration-download").start();
    }

    /** The value under key as a string, or null when the configuration has none. */
    public String getString(String key) {
        return mConfiguration.isNull(key) ? null : mConfiguration.optString(key);
    }

    /** The value under key as an int, or fallback when the configuration has none. */
    public int getInt(String key, int fallback) {
        return mConfiguration.optInt(key, fallback);
    }

    /** The object under key, or null when the configuration has none. */
    public JSONObject getJSONObject(String key) {
        return mConfiguration.optJSONObject(key);
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private void store(String document) throws IOException {
        // Written beside and renamed, so a half-written file is never loaded
        File target = new File(mContext.getFilesDir(), STORED_CONFIGURATION_FILE);
        File temp = new File(mContext.getFilesDir(), STORED_CONFIGURATION_FILE + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(document.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot store " + target);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
