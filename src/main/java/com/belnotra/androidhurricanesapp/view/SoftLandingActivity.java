/*
 * Shows a message page whose header and body texts are chosen by an int mode passed as an intent
 * extra, with a banner ad underneath. onCreate picks the texts, applies asset fonts, wires the
 * home and back buttons and builds the ad view, and the ad listener shows or hides the ad area
 * depending on whether a load succeeds. The lifecycle callbacks report foreground and background
 * state, timestamps and a minimum request interval to the shared Presenter singleton. Leaving
 * through the home button, back button, Back key or menu home starts the landing activity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.belnotra.androidhurricanesapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

public class SoftLandingActivity extends Activity {


	private TextView mHeaderText = null;
	private TextView mbodyText = null;
	private Typeface mHeaderTextTypeFace = null;
	private Typeface mBodyTextTypeFace = null;
	private Presenter mPresenter = null;
	private LinearLayout adParent;
	/**
	 * Static, so it holds the outcome of the most recent ad load from any instance of this
	 * activity, not only the current one.
	 */
	public static boolean  failedToReceiveAd;
	private AdView adView;
	private HurricanesConfiguration mHurricaneConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soft_landing);

		mHurricaneConfig=HurricanesConfiguration.getInstance();

		// On tablets the branding bar height is set in pixels as the dp constant times screen
		// density; for example, a constant of 60 on a 2.0 density screen gives 120 px. The cast
		// below requires the image's parent to be a RelativeLayout.
		if(getResources().getBoolean(R.bool.isTablet)) {
			ImageView topbanner = findViewById(R.id.branding_bar_image);
			if(topbanner != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				RelativeLayout.LayoutParams toolbarImageLayout = (RelativeLayout.LayoutParams) topbanner.getLayoutParams();
				toolbarImageLayout.height = (int) (Constants.TABLET_BRANDING_BAR_FIX * metrics.density);
				topbanner.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
		
		mPresenter=Presenter.getInstance(this);
		Bundle bundle = getIntent().getExtras();
		// Stays -1 when the intent has no extras. Bundle.getInt returns 0 when the key is missing,
		// and any value that matches neither mode leaves both texts empty.
		int softLandingMode=-1;
		if(bundle!=null){
			softLandingMode=bundle.getInt(Constants.INTENT_EXTRA_SOFT_LANDING_MODE);
		}

		mHeaderText = findViewById(R.id.header_text);
		mbodyText = findViewById(R.id.body_text);

		// Both fonts are loaded from assets on every onCreate. createFromAsset throws if the asset
		// path does not exist.
		mHeaderTextTypeFace = Typeface.createFromAsset(this.getAssets(), Constants.ROBOTO_REGULAR);
		mBodyTextTypeFace = Typeface.createFromAsset(this.getAssets(), Constants.ROBOTO_CONDENSED);

		mHeaderText.setTypeface(mHeaderTextTypeFace);
		mbodyText.setTypeface(mBodyTextTypeFace);

		String headerText="";
		String bodyText="";

		// Mode 2 shows the network texts, mode 1 the notification texts
		if (softLandingMode!=-1) {
			if (softLandingMode==Constants.SOFT_LANDING_MODE_NETWORK) {
				headerText=getString(R.string.soft_landing_header_text_network);
				bodyText=getString(R.string.soft_landing_body_text_network);
			} else if (softLandingMode==Constants.SOFT_LANDING_MODE_NOTIFICATION) {
				headerText=getString(R.string.soft_landing_header_text_notification);
				bodyText=getString(R.string.soft_landing_body_text_notification);
			}
		}


		mHeaderText.setText(headerText);
		mbodyText.setText(bodyText);

		findViewById(R.id.home_button).setOnClickListener(mOnClickListener);
		findViewById(R.id.soft_landing_back_button).setOnClickListener(mOnClickListener);

		adParent=findViewById(R.id.adLayout);
		initializeAdViewSettings();
	}

	/**
	 * Both buttons share this listener: it starts the landing activity and then finishes this one,
	 * so this page is not left on the back stack.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_button:
			case R.id.soft_landing_back_button:
				onBackAndHomePressed();
				finish();
				break;
			}

		}
	};
	/**
	 * Failure sets the container and ad view to GONE so they take no layout space. Success makes
	 * them visible again. adView is already set when these run, because loadAd is only called
	 * after it is assigned.
	 */
	private AdListener listener=new AdListener() {
		@Override
		public void onAdFailedToLoad(int i) {
			super.onAdFailedToLoad(i);

			if(adParent!=null) {
				adParent.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);
			}
			failedToReceiveAd=true;
		}
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();

			if(adParent!=null) {
				adParent.setVisibility(View.VISIBLE);
				adView.setVisibility(View.VISIBLE);
			}
			failedToReceiveAd=false;
		};

	};
	/**
	 * Builds the banner in code: wrap width, full height, weight 1, centred, with the ad unit id
	 * taken from the configuration singleton. It must run after adParent has been looked up,
	 * because it adds the view to that container before requesting an ad.
	 */
	private void initializeAdViewSettings() {

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		adView = new AdView(this);
		adView.setLayoutParams(params);
		adView.setAdUnitId(mHurricaneConfig.getmAdTag());
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(listener);

		adParent.addView(adView);

		final AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	@Override
	public void onStart() {
		super.onStart();
		if(HurricanesConfiguration.getInstance().getGaTracker() != null){
			HurricanesConfiguration.getInstance().getGaTracker().logScreen(Constants.ANALYTICS_SOFT_LANDING);
		}
		Log.v(Constants.LOG_TAG, "Analytics sendView = "+Constants.ANALYTICS_SOFT_LANDING);	
		// Marks the app as in the foreground and stamps the time, and sets the back-key minimum
		// interval. onUserLeaveHint below does the reverse when the user leaves with Home, using
		// the background interval.
		mPresenter.setAppMinimized(false);
		mPresenter.setAppMinimizedAt(System.currentTimeMillis());
		mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY);
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		mPresenter.setAppMinimized(true);
		mPresenter.setAppMinimizedAt(System.currentTimeMillis());
		mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACKGROUND);
	}

	@Override
	public void onStop() {
		super.onStop();
		mPresenter.isAppMinimized();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// resume, pause and destroy rely on onCreate having created adView; they forward the
		// activity lifecycle to the ad.
		adView.resume();
	}

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home_settings, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.home:
			onBackAndHomePressed();
			finish();
			return true;
		// The refresh item is reported as handled without doing anything on this page.
		case R.id.refresh:
			return true;
		case R.id.settings:
			Intent intent=new Intent(getApplicationContext(), AlertSettingsActivity.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity; the landing activity is then started in
		// front of it.
		super.onBackPressed();
		onBackAndHomePressed();
	}
	@SuppressLint("InlinedApi")
	private void onBackAndHomePressed() {
		Intent intent = new Intent(this,HurricanesLandingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity( intent );
	}
}
