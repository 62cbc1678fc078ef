package com.belnotra.androidhurricanesapp.presenter;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP for callers that already run off the main thread (the widget's factory).
 */
public class Network {
    private static final String LOG_TAG = "BelnoTra";
    /**
     * Milliseconds, for connecting and for each read, as in HttpTask.
     */
    private static final int TIMEOUT = 5000;

    /**
     * GETs the URL and returns its body as UTF-8 text; null on any failure or a status other
     * than 200.
     */
    public static String getResponseAsStringForWidgets(String urlString) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = urlConnection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.v(LOG_TAG, "Network : getResponseAsStringForWidgets() failed: " + e.getMessage());
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
