package com.belnotra.androidhurricanesapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.diskcache.DiskCache;
import com.belnotra.androidhurricanesapp.model.response.Notification;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.DownloadImageTaskListener;

import java.util.List;

/**
 * Displays the Push Notification message and image.
 *
 */
public class NotificationActivity extends Activity implements DownloadImageTaskListener, ImageLoader.ImageListener {

	/**
	 * Disk-cache key for the notification image. Every notification reads and shows the same
	 * single cache entry.
	 */
	private static final String CACHE_KEY = "notification_image";
	/** Displays the notification image. */
	private ImageView mNotificationImageView = null;
	/** Reference object of Presenter class to communicate with Controller. */
	private Presenter mPresenter = null;
	
	/** LinearLayout's ID to the Ad will be placed. */
	private LinearLayout adParent;
	
	/** AdView for displaying AdMob's ad banner. */
	private AdView adView;
	
	private HurricanesConfiguration mHurricaneConfig;
	
	/** This is to keep track of whether the Ad was successfully received or not. */
	public static boolean failedToReceiveAd = false;
	
	/**
	 * Carries the target view through the image-download callback. onImageDownloaded casts its
	 * data argument to this type.
	 */
	private class UserData {
		private View mImageView;
	}

	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_notification);

		mHurricaneConfig = HurricanesConfiguration.getInstance();
		
		RelativeLayout.LayoutParams params = null;
		if (this.getResources().getBoolean(R.bool.isTablet)) {
			ImageView brandingBarImageView = this.findViewById(R.id.branding_bar_image);
			if (brandingBarImageView != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

				params = (RelativeLayout.LayoutParams) brandingBarImageView.getLayoutParams();
				// 50 dp converted to pixels, for example density 2.0 gives 100 px. The existing
				// params object is changed in place.
				params.height = (int) (Constants.TABLET_BRANDING_BAR_FIX * metrics.density);
				brandingBarImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}

		TextView header = this.findViewById(R.id.notification_header);
		TextView timestamp = this.findViewById(R.id.notification_time);
		TextView message = this.findViewById(R.id.notification_text);
		mNotificationImageView = this.findViewById(R.id.notification_image);
		Typeface fontTypeNormal = Typeface.createFromAsset(this.getAssets(), Constants.ROBOTO_REGULAR);
		Typeface fontTypeBold = Typeface.createFromAsset(this.getAssets(), Constants.ROBOTO_BLACK);
		Typeface fontTypeSerifBold = Typeface.createFromAsset(this.getAssets(), Constants.DROID_SERIF_BOLD_ITALIC);
		header.setTypeface(fontTypeNormal);
		timestamp.setTypeface(fontTypeBold);
		message.setTypeface(fontTypeSerifBold);

		mPresenter = Presenter.getInstance(this);
		// Check if any In-App notification is stored or not
		List<Notification> notifications = mPresenter.getInAppNotification();
		// Only the first stored notification is shown. With a null or empty list, the views keep
		// their layout defaults and no image is requested.
		if (notifications != null && !notifications.isEmpty()) {
			Notification notificationToDisplay = notifications.get(0);
			
			if (notificationToDisplay.getTimesince() != null) {
				// Builds prefix, space, upper-cased time-since text, space, suffix. Each field is
				// optional, and a null field leaves its view unchanged.
				timestamp.setText(this.getString(R.string.notification_time_prefix) + " "	+ notificationToDisplay.getTimesince().toUpperCase() + " "
						+ this.getString(R.string.notification_time_suffix));
			}
			if (notificationToDisplay.getText() != null)
				message.setText(notificationToDisplay.getText());
			if (notificationToDisplay.getBanner() != null)
				header.setText(notificationToDisplay.getBanner());
			if (notificationToDisplay.getImage() != null) {

				DiskCache.CacheData cacheData = mPresenter.getBitmapFromCache(CACHE_KEY);
				// The cached bitmap is used only when it is present and flagged valid. Otherwise
				// the image is fetched again.
				if (cacheData != null && cacheData.mBitmap != null && cacheData.isValid)
				{
					mNotificationImageView.setImageBitmap(cacheData.mBitmap);
				}
				else
				{
					UserData userData = new UserData();
					userData.mImageView = mNotificationImageView;
					String[] imageUrls = {notificationToDisplay.getImage()};
					
					DisplayMetrics metrics = new DisplayMetrics();
					this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int height = metrics.heightPixels;
					int width = metrics.widthPixels;
					// The image is requested at full screen width and half the screen height. A
					// 1080x1920 screen asks for 1080x960.
					height = height / 2;
					
					// This activity is passed as the Volley ImageListener, so the result arrives
					// in onResponse or onErrorResponse.
					mPresenter.downloadImageBitmapThroughVolley(imageUrls, this, width, height);
				}
			}
		}

		this.findViewById(R.id.notification_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// initialize google ad banner related objects and link it to layout
		adParent = this.findViewById(R.id.adLayout);
				
		// Initialize google ad settings and component
		initializeAdViewSettings();

	}
	
	/**
	 * This is private AdListener to hide and show LinearLayout's ID that we write in the XML file to display AdMob's banner
	 */
	private AdListener listener = new AdListener() {
		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			if(adParent != null) {
				// Both the container and the banner are hidden, so a failed ad leaves no empty
				// space.
				adParent.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);
			}
			failedToReceiveAd = true;
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			if(adParent != null) {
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
		// Weight 1 with horizontal centering lets the banner fill and center within adParent.
		lp.weight = 1.0f;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		
		//setup Google Ad view
		adView = new AdView(this);
		adView.setLayoutParams(lp);
		adView.setAdUnitId(mHurricaneConfig.getmAdTag());
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(listener);
		// adParent must already be found; onCreate looks it up just before calling this method.
		adParent.addView(adView);
		
		// Get AdRequest Object and load Banner
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onImageDownloaded(final Object data) {
		// data must be a UserData, or the cast throws ClassCastException. The bitmap itself is
		// read from the cache under CACHE_KEY, not taken from data.
		UserData userData  = (UserData)data;
		ImageView imageView = (ImageView)userData.mImageView;

		DiskCache.CacheData cacheData = null;
		if (mPresenter != null)
			cacheData = mPresenter.getBitmapFromCache(CACHE_KEY);
		
		Bitmap bitmap = cacheData != null ? cacheData.mBitmap : null;
		if (bitmap != null && imageView != null)
			imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e(Constants.LOG_TAG, error.getMessage(), error.getCause());
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		synchronized (NotificationActivity.this) {
			// Any response with a bitmap is shown, an immediate one from the loader's memory cache too;
			// an immediate one without a bitmap means the image is still loading.
			if (mNotificationImageView != null && response.getBitmap() != null) {
				mNotificationImageView.setImageBitmap(response.getBitmap());
			}
		}
	}

	/**
	 * The Call back method of Activity class gets called here. Put code here
	 * that should to be executed every time a activity starts.
	 */
	@Override
	public void onStart() {
		// The app-active flag, timestamp and 300000 ms interval stored here are shared Presenter
		// state. Other activities compare against them in their onStart.
		super.onStart();

		if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
			HurricanesConfiguration.getInstance().getGaTracker().logScreen(Constants.ANALYTICS_NOTIFICATION);
		}
		
		// Set isAppMinimized to false in Application level constants class - Presenter class
		mPresenter.setAppMinimized(false);
		
		// Store current time as appActive time
		mPresenter.setAppMinimizedAt(System.currentTimeMillis());
		
		// Set landing View min time to 5 minutes
		mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY);

	}
	
	/**
	 * Called when the user is leaving this activity, before onPause().
	 * Marks the app as minimized.
	 */
	@Override
	public void onUserLeaveHint() {
		// Shortens the interval to 2000 ms. A return more than 2 s after leaving then counts as
		// stale in other activities' onStart.
		super.onUserLeaveHint();
		// Set isAppMinimized to true in Application level constants class - Presenter class
		mPresenter.setAppMinimized(true);
		
		// Store current time as appMinimized time
		mPresenter.setAppMinimizedAt(System.currentTimeMillis());
		
		// This is to reset the landing interval to 2 sec, so that we can get landing view immediately after resume
		// Set landing View min time to 2 sec
		mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACKGROUND);
	}

	/**
	 * The Call back method of Activity class gets called here. Put code here
	 * that should to be executed every time a activity stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// check app minimized
		mPresenter.isAppMinimized();
	}


	@Override
	protected void onResume() {
		super.onResume();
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Refresh is consumed without action here. Home closes the screen and Settings opens
		// AlertSettingsActivity.
		if (id == R.id.home) {
			finish();
			return true;
		} else if (id == R.id.refresh) {
			return true;
		} else if (id == R.id.settings) {
			startActivity(new Intent(getApplicationContext(), AlertSettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
