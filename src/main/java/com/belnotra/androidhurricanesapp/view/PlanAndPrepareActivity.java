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

/**
 * This activity class loads a WebView to display the Plan & Prepare page.
 *
 */
public class PlanAndPrepareActivity extends Activity { // class extends Activity

	/** WebView to display the Plan & Prepare page. */
	private WebView mPlanPrepareWebView = null;
	
	/** Progress bar to indicate load complete. */
	private ProgressBar progressBar;
	
	/** Reference object of Application Global Configuration class. */
	private HurricanesConfiguration mHurricaneConfig;
	
	/** LinearLayout's ID to the Ad will be placed. */
	private LinearLayout adParent;
    
    /** AdView for displaying AdMob's ad banner. */
    private AdView adView;
    
    /** Back button on top of the WebView. */
	private ImageButton mBrowserBackButton = null;
	
    /** Forward button placed on top of web view to move to forward page if it exists in the history. */
	private ImageButton mBrowserForwardButton = null;
	
	/** This is to keep track of whether the Ad was successfully received or not. */
    public static boolean failedToReceiveAd = false;

    /** do not remove, this helps to manage web view reload */
	private boolean isOnCreated =  false;
    
    /**
	 * on create method of activity called. Used to set initial setup of screen.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(Constants.LOG_TAG, "LiveMapTabActivity : onCreate() START");
		setContentView(R.layout.plan_n_prepare);

		mHurricaneConfig = HurricanesConfiguration.getInstance();
		
		RelativeLayout.LayoutParams params = null;
		if (this.getResources().getBoolean(R.bool.isTablet)) {
			ImageView brandingBarImageView = this.findViewById(R.id.branding_bar_image);
			if (brandingBarImageView != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

				params = (RelativeLayout.LayoutParams) brandingBarImageView.getLayoutParams();
				// 50 dp in pixels, the same branding-bar height used on tablet layouts elsewhere.
				params.height = (int) (Constants.TABLET_BRANDING_BAR_FIX * metrics.density);
				brandingBarImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}

		progressBar = findViewById(R.id.progressBar);

		mPlanPrepareWebView = findViewById(R.id.plan_n_prepare_web_layout);
		
		HurricaneUtility.setLayerType(mPlanPrepareWebView);
		
		WebSettings settings = mPlanPrepareWebView.getSettings();
		// JavaScript and DOM storage are enabled so the loaded page can run scripts and use
		// localStorage.
		settings.setJavaScriptEnabled(true);
		// Added to enable Local Storage
		settings.setDomStorageEnabled(true);

		mPlanPrepareWebView.loadUrl(mHurricaneConfig.getmPlanPrepareUrl());
		mPlanPrepareWebView.setWebViewClient(new WebViewClient() {

			/**
			 * Loads every requested URL inside this WebView.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this WebView instead of being handed to an external
				// browser.
				view.loadUrl(url);
				return true;
			}
			
			/**
			 * Called when the current WebView has loaded a web page. Hides the
			 * progress bar and updates the back and forward buttons.
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onDestroy nulls the WebView field, so a callback arriving after destruction does
				// nothing. The buttons are already assigned here because WebViewClient callbacks
				// run on the main thread after onCreate returns.
				if (mPlanPrepareWebView != null) {
					progressBar.setVisibility(View.INVISIBLE);

					if (mPlanPrepareWebView.canGoBack()) {
						mBrowserBackButton.setEnabled(true);
					}
					else
					{
						mBrowserBackButton.setEnabled(false);
					}
					if (mPlanPrepareWebView.canGoForward()) {
						mBrowserForwardButton.setEnabled(true);
					}
					else
					{
						mBrowserForwardButton.setEnabled(false);
					}
				}
			}

			/**
			 * Notify the host application that a page has started loading. This
			 * method is called once for each main frame load so a page with
			 * iframes or framesets will call onPageStarted one time for the
			 * main frame. This also means that onPageStarted will not be called
			 * when the contents of an embedded frame changes
			 *
			 * @param view
			 *            is the browser view, in which a web page displays.
			 * @param url
			 *            is the web page current running.
			 * @param favicon
			 *            - If non-null, the icon that represents this page.
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
		});

		this.findViewById(R.id.plan_n_prepare_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		//Forward / back button implemenation
		// Get reference for Back button and forward button
        mBrowserBackButton = findViewById(R.id.plan_prepare_browser_back_button);
        mBrowserBackButton.setOnClickListener(mOnClickListener);
        // Disabled until the first page finishes and the history can be checked. onPageFinished
        // then enables each button from canGoBack and canGoForward.
        mBrowserBackButton.setEnabled(false);
        
        mBrowserForwardButton = findViewById(R.id.plan_prepare_browser_forward_button);
        mBrowserForwardButton.setOnClickListener(mOnClickListener);
        mBrowserForwardButton.setEnabled(false);
        
        // Get reference for Refresh button
        findViewById(R.id.plan_prepare_browser_refresh_button).setOnClickListener(mOnClickListener);
        
     // initialize google ad banner related objects and link it to layout
        adParent = findViewById(R.id.adLayout);
        
        // Initialize google ad settings and component
        initializeAdViewSettings();
        
		// Marks a fresh creation so the first onStart skips reloading a page that has only just
		// started loading.
		isOnCreated =  true;
		
		Log.v(Constants.LOG_TAG, "LiveMapTabActivity : onCreate() END");
	}

	/**
	 * This is private OnClickListener to handle Back, Forward and Refresh button click operation in WebView
	 */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Dispatches on the clicked view's id. Ids not listed here are ignored.
			switch(view.getId())
			{
			case R.id.plan_prepare_browser_back_button:
				mPlanPrepareWebView.goBack();
				break;
			case R.id.plan_prepare_browser_forward_button:
				mPlanPrepareWebView.goForward();
				break;
			case R.id.plan_prepare_browser_refresh_button:
				mPlanPrepareWebView.reload();
				break;
			}
		}
	};

    /**
	 * This is private AdListener to hide and show LinearLayout's ID that we write in the XML file to display AdMob's banner
	 */
	private AdListener listener = new AdListener() {
		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			if (adParent != null) {
				// Both the container and the banner are hidden, so a failed ad leaves no empty
				// space. The static flag records the latest result.
				adParent.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);
			}
			failedToReceiveAd = true;
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			if (adParent != null) {
				adParent.setVisibility(View.VISIBLE);
				adView.setVisibility(View.VISIBLE);
			}
			failedToReceiveAd = false;
		}
	};

	/**
	 * This method is used to initialize Google AD banner's layout parameters and load the banner
	 */
	private void initializeAdViewSettings() {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1.0f;
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		// setup Google Ad view
		adView = new AdView(this);
		adView.setLayoutParams(lp);
		adView.setAdUnitId(mHurricaneConfig.getmAdTag());
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(listener);
		adParent.addView(adView);

		// Get AdRequest Object and load Banner
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
	}
	/**
	 * The Call back method of Activity class gets called here. Put code here
	 * that should to be executed every time a activity starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
			HurricanesConfiguration.getInstance().getGaTracker().logScreen(Constants.ANALYTICS_PLAN_AND_PREPARE_PAGE);
		}
		Log.v(Constants.LOG_TAG, "Analytics sendView = Plan & Prepare");
		
		Presenter presenter = Presenter.getInstance(this);
		// Now the activity starts, if the activity has been minimized for
		// longer duration and reload the web view to latest info

		// Get current time
		long currentTime = System.currentTimeMillis();

		// Get stored app minimized time
		long appMinimizedTime = presenter.getAppMinimizedAt();

		// Milliseconds since the Presenter timestamp was last set, by leaving the app or by any
		// onStart. For example, leaving with the 2000 ms interval and returning after 3000 ms
		// triggers a reload. Moving between screens keeps the 300000 ms interval, so reloading
		// waits more than five minutes.
		long activeMillis = currentTime - appMinimizedTime;
		
		if (!isOnCreated && mPlanPrepareWebView != null && activeMillis > presenter.getLandingRequestMinTimeInterval())
			mPlanPrepareWebView.reload();

		// Cleared so that later starts after a stop can reload.
		isOnCreated = false;
		
		// Set isAppMinimized to false in Application level constants class - Presenter class
		presenter.setAppMinimized(false);

		// Store current time as appActive time
		presenter.setAppMinimizedAt(System.currentTimeMillis());
		
		// Set landing View min time to 5 minutes
		presenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY);
	}
	/**
	 * Invoked when the activity has become visible - after reenter 
	 * Precursor the onResume() method
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the WebView together with the activity. onPause pauses it the same way.
		mPlanPrepareWebView.onResume();
		adView.resume();
	}
	
	/**
	 * Called when the user is leaving this activity, before onPause().
	 * Marks the app as minimized.
	 */
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		Presenter presenter = Presenter.getInstance(this);
		// Set isAppMinimized to true in Application level constants class - Presenter class
		presenter.setAppMinimized(true);
		
		// Store current time as appMinimized time
		presenter.setAppMinimizedAt(System.currentTimeMillis());
		
		// This is to reset the landing interval to 2 sec, so that we can get landing view immediately after resume 
		// Set landing View min time to 2 sec
		presenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACKGROUND);
	}

	/**
	 * The Call back method of Activity class gets called here. Put code here
	 * that should to be executed every time a activity stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Presenter presenter = Presenter.getInstance(this);
		// check app minimized
		presenter.isAppMinimized();
	}

	/**
	 * Perform any final cleanup before an activity is destroyed. This can
	 * happen either because the activity is finishing (someone called finish()
	 * on it, or because the system is temporarily destroying this instance of
	 * the activity to save space.
	 */
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();

		// Unload all the elements in the internal buffer.
		mPlanPrepareWebView.loadUrl("about:blank");
		mPlanPrepareWebView.destroy();
		mPlanPrepareWebView = null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home_refresh_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.home) {
			finish();
			return true;
		} else if (id == R.id.refresh) {
			// Skips reloading once the WebView has been destroyed.
			if (mPlanPrepareWebView != null) {
				mPlanPrepareWebView.reload();
			}
			return true;
		} else if (id == R.id.settings) {
			startActivity(new Intent(getApplicationContext(), AlertSettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
		mPlanPrepareWebView.onPause();
	}
	
}
