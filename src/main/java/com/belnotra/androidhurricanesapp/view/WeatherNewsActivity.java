/*
 * Shows the configured weather-news page in a WebView with JavaScript and DOM storage enabled,
 * plus back, forward and refresh buttons, a progress bar and a banner ad. The WebViewClient keeps
 * every link inside the view, shows the progress bar when a page starts, hides it when a page
 * finishes, and enables the back and forward buttons according to history. onStart reloads the
 * page on a restart only when the time since the Presenter's last recorded minimize exceeds the
 * Presenter's interval. Pause, resume and destroy are forwarded to both the web view and the ad
 * view.
 */
package com.belnotra.androidhurricanesapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

public class WeatherNewsActivity extends Activity{
	private WebView mWeatherNewsWebView = null;
	private ImageButton mBrowserBackButton = null;
	private ImageButton mBrowserForwardButton = null;
	/**
	 * True only between onCreate and the first onStart, so the page loaded in onCreate is not
	 * reloaded again straight away.
	 */
	private boolean isOnCreated = false;
	private ProgressBar progressBar;
	
	/**
	 * The ad fields and listener work as in the other ad pages: a failed load hides the container,
	 * and the static flag records the last result from any instance.
	 */
	private LinearLayout adParent;
	private AdView adView;
	public static boolean  failedToReceiveAd;
	private HurricanesConfiguration mHurricaneConfig;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(Constants.LOG_TAG, "LiveMapTabActivity : onCreate() START");
		setContentView(R.layout.weather_news);
		
		mHurricaneConfig=HurricanesConfiguration.getInstance();
		
		// Tablet branding bar height in pixels is the dp constant times density, for example 60 ×
		// 2.0 = 120 px. The cast requires a RelativeLayout parent.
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
		
		progressBar=findViewById(R.id.progressBar2);
		mWeatherNewsWebView = findViewById(R.id.weather_news_web_layout);

		// Configure the web view's rendering layer
		HurricaneUtility.setLayerType(mWeatherNewsWebView);
		
		WebSettings webSettings = mWeatherNewsWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		mWeatherNewsWebView.loadUrl(mHurricaneConfig.getmWeatherNewsUrl());
		// Page callbacks arrive on the main thread after onCreate returns, so the button fields
		// assigned further down are set before onPageFinished uses them.
		mWeatherNewsWebView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onDestroy loads about:blank and then sets the field to null, so a finish
				// callback that arrives afterwards skips the button updates.
				if ( mWeatherNewsWebView != null)
				{
					progressBar.setVisibility(View.INVISIBLE);
					if (mWeatherNewsWebView.canGoBack()) {
						mBrowserBackButton.setEnabled(true);
					} else {
						mBrowserBackButton.setEnabled(false);
					}
					if (mWeatherNewsWebView.canGoForward()) {
						mBrowserForwardButton.setEnabled(true);
					} else {
						mBrowserForwardButton.setEnabled(false);
					}
				}


			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

		});
		findViewById(R.id.weather_news_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBrowserBackButton = findViewById(R.id.weather_news_browser_back_button);
		mBrowserBackButton.setOnClickListener(mOnClickListener);
		// The buttons start disabled because there is no history yet; onPageFinished enables them.
		mBrowserBackButton.setEnabled(false);
		mBrowserForwardButton = findViewById(R.id.weather_news_browser_forward_button);
		mBrowserForwardButton.setOnClickListener(mOnClickListener);
		mBrowserForwardButton.setEnabled(false);
		findViewById(R.id.weather_news_browser_refresh_button).setOnClickListener(mOnClickListener);
		
		adParent=findViewById(R.id.adLayout);
		initializeAdViewSettings();

		isOnCreated = true;
		Log.v(Constants.LOG_TAG, "LiveMapTabActivity : onCreate() END");
    }
	/**
	 * Must run after adParent has been looked up; the banner uses wrap width, full height, weight
	 * 1 and a centred position, with the ad unit id taken from the configuration singleton.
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


	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weather_news_browser_back_button:
				mWeatherNewsWebView.goBack();
				break;
			case R.id.weather_news_browser_forward_button:
				mWeatherNewsWebView.goForward();
				break;
			case R.id.weather_news_browser_refresh_button:
				mWeatherNewsWebView.reload();
				break;
			}
		}
	};
	@Override
	public void onStart() {
		super.onStart();
		if(HurricanesConfiguration.getInstance().getGaTracker() != null){
			HurricanesConfiguration.getInstance().getGaTracker().logScreen(Constants.ANALYTICS_WEATHER_NEWS_PAGE);
		}
		Log.v(Constants.LOG_TAG, "Analytics sendView = "+Constants.ANALYTICS_WEATHER_NEWS_PAGE);
		Presenter presenter = Presenter.getInstance(this);
		// Milliseconds since the Presenter last recorded a minimize or start. Example: minimized
		// at 0 and back at 600000 with a 300000 interval gives a reload; back at 100000 does not.
		long timeDifference = System.currentTimeMillis() - presenter.getAppMinimizedAt();
		if (isOnCreated) {
			//DO NO RELOAD
		} else if (mWeatherNewsWebView != null && timeDifference > presenter.getLandingRequestMinTimeInterval()) {
			mWeatherNewsWebView.reload();
		}
		// Cleared after every start, so each later onStart is treated as a restart and may reload.
		isOnCreated = false;
		// These calls record the return to the foreground and set the back-key interval.
		// onUserLeaveHint below sets the background interval instead.
		presenter.setAppMinimized(false);
		presenter.setAppMinimizedAt(System.currentTimeMillis());
		presenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWeatherNewsWebView.onResume();
		adView.resume();
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		Presenter presenter = Presenter.getInstance(this);
		presenter.setAppMinimized(true);
		presenter.setAppMinimizedAt(System.currentTimeMillis());
		presenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACKGROUND);
	}

	@Override
	public void onStop() {
		super.onStop();
		Presenter.getInstance(this).isAppMinimized();
	}
	
	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
		// The WebView is paused after the activity itself; onResume above resumes it.
		mWeatherNewsWebView.onPause();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
		// Loading about:blank stops the current page before the view is destroyed. The field is
		// then set to null so that onPageFinished and the refresh menu item skip it.
		mWeatherNewsWebView.loadUrl("about:blank");
		mWeatherNewsWebView.destroy();
		mWeatherNewsWebView = null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home_refresh_settings, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.home:
			finish();
			return true;
		case R.id.refresh:
			// The null check covers the field having been cleared in onDestroy.
			if(null != mWeatherNewsWebView) {
				mWeatherNewsWebView.reload();
			}
			return true;
		case R.id.settings:
			Intent intent=new Intent(getApplicationContext(), AlertSettingsActivity.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
