// Stand-in for the Reveal audience SDK (com.stepleaderdigital.reveal.Reveal): keeps the API key and
// whether it runs; getPersonas answers with the personas it holds, which is none, as no audience
// server is reachable here to assign any.
package com.stepleaderdigital.reveal;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Reveal {
    private static Reveal mInstance;
    private final List<String> mPersonas = new ArrayList<String>();
    private String mAPIKey;
    private boolean mRunning;

    public static synchronized Reveal getInstance() {
        if (mInstance == null) {
            mInstance = new Reveal();
        }
        return mInstance;
    }

    public void setAPIKey(String apiKey) {
        mAPIKey = apiKey;
    }

    public void start(Context context) {
        mRunning = mAPIKey != null;
        RevealLogger.d("start: " + (mRunning ? "running" : "no API key"));
    }

    public void restart(Context context) {
        if (mRunning) {
            RevealLogger.d("restart");
        }
    }

    public List<String> getPersonas() {
        return new ArrayList<String>(mPersonas);
    }

    public static class RevealLogger {
        public static void d(String message) {
            Log.d("Reveal", message);
        }
    }
}
