/*
 * Shows a splash layout for SPLASH_TIME milliseconds and then opens the landing activity. Launch
 * extras giving a navigation source and a storm id are kept in static fields. When the source
 * equals "from-widget-app" and a storm id is present, both are handed to the application singleton
 * before the landing activity starts. Pressing Back or leaving the screen before the delay ends
 * cancels the pending runnable and finishes, so the landing activity is not opened.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.CarnivalPushManager;

public class SplashActivity extends Activity {

	// Splash screen timer
	private static final long SPLASH_TIME = 1000;
	private Handler mSplashHandler = null;
	/**
	 * These are static, so they outlive the activity; a later launch without the source extra
	 * leaves the earlier values in place.
	 */
	private static Intent mLaunchIntent;
	private static String mNavigationSource;
	private static String mStormId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		mSplashHandler = new Handler();
		// Posting before the extras are read is fine: the runnable runs on the main thread, so it
		// cannot run until after onCreate returns.
		mSplashHandler.postDelayed(runnable, SPLASH_TIME);
		Constants.locationAccessFlag = true;
		// Read the navigation source and storm id passed with the launch intent
		mLaunchIntent = this.getIntent();
		if (mLaunchIntent != null && mLaunchIntent.getExtras() != null && mLaunchIntent.getExtras().getString
				("source-of-navigation") != null) {
			mNavigationSource = mLaunchIntent.getExtras().getString("source-of-navigation");
			mStormId = mLaunchIntent.getExtras().getString("stormId");
		}
		CarnivalPushManager.subscribeToChannels(this);
	}

	@Override
	public void onBackPressed() {
		mSplashHandler.removeCallbacks(runnable);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing the callback here means that if the splash is stopped within the delay, the
		// landing activity is never launched from this instance.
		mSplashHandler.removeCallbacks(runnable);
		finish();
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Intent i = new Intent(SplashActivity.this,HurricanesLandingActivity.class);
			if (mNavigationSource != null && mNavigationSource.equalsIgnoreCase(
					"from-widget-app") && null != mLaunchIntent && mLaunchIntent.getExtras() != null
					&& mLaunchIntent.getExtras().getString("stormId") != null) {
				HurricanesApplication.getInstance().setNavigationSource(mNavigationSource);
				HurricanesApplication.getInstance().setStormId(mStormId);
			}
			startActivity(i);
			finish();
		}
	};
}
