/*
 * Fetches each URL on a background thread, reads the body as text, parses it with the shared
 * JsonParser as a landing response, and hands the parsed object to the listener on the UI thread.
 * Requests use 5-second connect and read timeouts and follow a 301, 302 or 303 redirect by hand.
 * Any failure or cancellation makes the result null; otherwise the value parsed from the last URL
 * is returned. The parser is released after delivery, so an instance serves one execution.
 */
package com.belnotra.androidhurricanesapp.presenter.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.belnotra.androidhurricanesapp.presenter.listeners.HttpTaskListener;
import com.belnotra.androidhurricanesapp.presenter.parser.JsonParser;
import com.belnotra.androidhurricanesapp.view.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTask extends AsyncTask<String, Void, Object> {
    private static final String LOG_TAG = "BelnoTra";
    /**
     * Milliseconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 5000;

    private HttpTaskListener mHttpTaskListener = null;
    /**
     * Overwritten for each URL, so with several URLs only the last parsed response is returned.
     */
    private Object apiResponse = null;
    private JsonParser mJsonParser = null;

    public HttpTask(HttpTaskListener listener) {
        mHttpTaskListener = listener;
        mJsonParser = JsonParser.getInstance();
    }

    @Override
    protected Object doInBackground(final String... urls) {
        Log.v(LOG_TAG, "HttpTask : doInBackground() START");

        final int len = urls.length;
        for (int i = 0; i < len; i++) {
            final String urlString = urls[i];

            HttpURLConnection urlConnection=null;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(true);
                // This static call changes the default for every HttpURLConnection created
                // afterward in the process, not just this one.
                HttpURLConnection.setFollowRedirects(true);
                urlConnection.setConnectTimeout(TIMEOUT);
                urlConnection.setReadTimeout(TIMEOUT);
                int status = urlConnection.getResponseCode();
                boolean redirect = false;
                if (status != HttpURLConnection.HTTP_OK) {
                    // Only these three codes count as redirects. Any other non-200 status reads
                    // from the original connection, and for error codes getInputStream throws,
                    // which ends in null.
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }

                if (redirect) {
                    // get redirect url from "location" header field
                    String newUrl = urlConnection.getHeaderField("Location");
                    urlConnection.disconnect();
                    // open the new connection again, with the same timeouts
                    urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    urlConnection.setConnectTimeout(TIMEOUT);
                    urlConnection.setReadTimeout(TIMEOUT);
                }
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                StringBuilder stringBuilder = new StringBuilder();
                // readLine drops line terminators, so the lines are joined with no separators;
                // JSON parses the same without them.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                in.close();
                reader.close();

                // Cancellation is checked only after the whole body is read, so a cancel during
                // the request still waits for the request or its timeout.
                if (isCancelled()) return null;
                apiResponse = mJsonParser.parseJson(stringBuilder.toString(), Constants.Response_Landing);
            } catch (final Exception e) {
                Log.v(LOG_TAG, e.getMessage(), e);
                // The first exception abandons any remaining URLs.
                return null;
            } finally {
                // Releases the connection and its stream on every path.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        Log.v(LOG_TAG, "HttpTask : doInBackground() END");

        return apiResponse;
    }

    @Override
    protected void onPostExecute(final Object value) {
        Log.v(LOG_TAG, "HttpTask : onPostExecute() START");

        if (mHttpTaskListener != null) {
            // The listener gets null after a failure and must handle it.
            mHttpTaskListener.onResponse(value);
        }

        // With the parser released and nulled, this task cannot parse again; AsyncTask also allows
        // only one execute per instance.
        mJsonParser.release();
        mJsonParser = null;

        Log.v(LOG_TAG, "HttpTask : onPostExecute() END");
    }

    @Override
    protected void onCancelled() {
        Log.v(LOG_TAG, "HttpTask : onCancelled()");
    }

}
