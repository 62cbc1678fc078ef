package com.belnotra.androidhurricanesapp.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.belnotra.androidhurricanesapp.view.Constants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app comes to the foreground (its first activity starts, or one
 * starts again after all had stopped) and when it goes to the background (its last started
 * activity stops). Registered with the application's activity-lifecycle callbacks on first use.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground mInstance;
    private final Application mApplication;
    private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    // Number of activities between onStart and onStop
    private int mStartedActivities = 0;

    private Foreground(Application application) {
        mApplication = application;
    }

    public static Foreground get(Application application) {
        // One per application object: the process has one, a test run makes a new one per test
        if (mInstance == null || mInstance.mApplication != application) {
            mInstance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(mInstance);
        }
        return mInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
        if (mStartedActivities == 1) {
            Log.v(Constants.LOG_TAG, "Foreground: became foreground");
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities--;
        if (mStartedActivities == 0) {
            Log.v(Constants.LOG_TAG, "Foreground: became background");
            for (Listener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
