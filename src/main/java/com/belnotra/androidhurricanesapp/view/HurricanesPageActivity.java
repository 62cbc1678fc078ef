/*
 * Shows one of three hurricane pages as a row of tabs: tropics, watches and warnings, or a single
 * storm. The intent's page id and storm id decide which one. updateUserInterface rebuilds the tabs
 * from the shared Presenter's data when the activity is created and again each time a landing
 * response arrives. Selecting a tab looks at that tab's first node and puts either a
 * HurricanesPageTabFragment or a WSIMapFragment into the map container. A refresh can come from
 * the header button, the options menu, or onStart after a long enough absence, and it sets
 * isRefresh, which later tab fragments receive. A banner ad below the content is shown or hidden
 * as it loads or fails.
 */
package com.belnotra.androidhurricanesapp.view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.WSIMapFragment;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.model.response.MapNode;
import com.belnotra.androidhurricanesapp.model.response.PageNodeResponse;
import com.belnotra.androidhurricanesapp.model.response.StormNodes;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.LandingResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passes itself to the presenter as the listener for API requests, so each landing response
 * reaches onLandingResponse and rebuilds the tabs.
 */
public class HurricanesPageActivity extends TabActivity implements
		LandingResponseListener {
	private TextView mHeader = null;
	private TextView mSubHeader = null;
	private String mName = null;
	/**
	 * Replaced in onCreate by the intent's id extra, which is null when absent; only storm pages
	 * use it for lookups, other pages just pass it on to the tab fragment.
	 */
	private String mCurrentStormId = "";
	private Presenter mPresenter = null;
	private TabHost mTabHost = null;
	/**
	 * Set true after any refresh request and not cleared in this class, so every tab fragment
	 * created after the first refresh is told it is a refresh.
	 */
	private boolean isRefresh = false;
	private PublisherAdView adView;
	private HurricanesPageTabFragment mHurricanesPageTabFragment;
	/**
	 * Works with onStart and onResume so the screen is logged once per visible stretch: onStart
	 * logs and clears it, the following onResume skips logging and sets it back, so a pause and
	 * resume without a stop logs again from onResume.
	 */
	private boolean isSendScreen = true;
	private LinearLayout adParent;
	/**
	 * True only between onCreate and the first onStart, so the first start sends no refresh for
	 * data the tabs were just built from.
	 */
	private boolean isOnCreated = false;
	/**
	 * Zero means no shrink was measured (phones, or no tab text), and createTabView then keeps the
	 * layout's own text size.
	 */
	private float mTextSize = 0;
	/**
	 * Pixels taken off the font size by calculateTextSize; createTabView adds half of it to the
	 * tab's top padding.
	 */
	private float mOffset = 0;
	/**
	 * Static, so it holds the last ad result from whichever instance loaded last and can be read
	 * without an instance.
	 */
	public static boolean failedToReceiveAd = false;
	private HurricanesConfiguration mHurricaneConfig;

	/**
	 * The host needs content for every tab, but the real content is swapped into map_container by
	 * fragments, so each tab gets a blank view.
	 */
	private class EmptyTabFactory implements TabContentFactory {
		@Override
		public View createTabContent(String tag) {
			return new View(HurricanesPageActivity.this);
		}
	}

	/**
	 * The position picks the background: with size 3, tab 0 gets the left selector, tab 1 the
	 * middle one, and tab 2 the right one with its divider hidden. A single tab takes the left
	 * branch and keeps its divider.
	 */
	private View createTabView(String text, int position, int size) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.tab_view, null);
		final View divider = view.findViewById(R.id.tab_divider);

		if (position == 0) {
			view.setBackground(getResources().getDrawable(
					R.drawable.tab_selector_left));
		} else if (position == size - 1) {
			view.setBackground(getResources().getDrawable(
					R.drawable.tab_selector_right));
			divider.setVisibility(View.GONE);
		} else {
			view.setBackground(getResources().getDrawable(
					R.drawable.tab_selector));
		}

		TextView tv = view.findViewById(R.id.tab_view_text);
		tv.setText(text);

		if (mTextSize > 0) {
			// mTextSize is in pixels, as calculateTextSize measured it.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			// Pushes the text down by half the pixels removed, truncated. For example, shrinking
			// from 30 px to 27 px gives mOffset 3, which adds 1 px. setPadding also sets the left,
			// right and bottom padding to zero.
			int paddingTop = (int) (tv.getPaddingTop() + mOffset / 2);
			tv.setPadding(0, paddingTop, 0, 0);

		}

		Typeface font = Typeface.createFromAsset(getAssets(),
				Constants.ROBOTO_CONDENSED_BOLD);
		tv.setTypeface(font);
		return view;

	}

	@SuppressLint("NewApi")
	private void updateUserInterface() {
		Log.v(Constants.LOG_TAG, "HurricanesWatch : updateUserInterface() START");

		// The tab index is saved before clearing so the same tab can be selected again once the
		// rebuild is done.
		if (mTabHost != null) {
			int current = mTabHost.getCurrentTab();
			mTabHost.clearAllTabs();

			// Tropics and watches pages look up their tabs by page name; the storm branch below
			// looks them up by storm id. Any other page name builds no tabs.
			if (mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_TROPICS)
					|| mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_WATCHES_WARNINGS)) {
				// With no tabs the activity closes, and the early return skips reselecting a tab.
				if (mPresenter.getPageTabCount(mName) <= 0) {
					finish();
					return;
				}

				mHeader.setText(mPresenter.getPageHeaderName(mName));

				if (mPresenter.getPageSubHeaderName(mName) != null) {
					mSubHeader.setText(mPresenter.getPageSubHeaderName(mName));
				} else {
					// Without a subheader, the header is stretched to the full height of its
					// parent.
					mHeader.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				}

				// Has to run before the tabs are created, because createTabView reads mTextSize
				// and mOffset.
				calculateTextSize(mPresenter.getPageTabsText(mName));

				// Set before any tab is added, so it is already in place when the host selects the
				// first tab added after clearAllTabs.
				mTabHost.setOnTabChangedListener(new OnTabChangeListener() {

					@Override
					public void onTabChanged(String tabId) {
						// Tab ids are the decimal indexes passed to newTabSpec, so parsing one
						// gives back the index for the presenter lookup.
						int tabIndex = Integer.valueOf(tabId);
						List<PageNodeResponse> pageTabNodesList = mPresenter
								.getPageTabResponse(mName, tabIndex)
								.getPageTabNodes();

						if (pageTabNodesList != null
								&& !pageTabNodesList.isEmpty()) {
							// only the first node decides which fragment is shown
							for (PageNodeResponse pageNode : pageTabNodesList) {
								String nodeText = "";
								Object nodeType = pageNode.getNodeType();

								// A String node type means a tab fragment; anything else is
								// treated as a map description, with the second node's text as its
								// caption.
								if (nodeType instanceof String) {
									initConfigForHurricanePageTabFragment(tabIndex);
								} else {
									try {
										// If the tab has only one node, get(1) throws, the catch
										// swallows it, and the map is shown with an empty caption.
										nodeText = pageTabNodesList.get(1)
												.getNodeText();
									} catch (Exception e) {
										e.printStackTrace();
									}
									initConfigForMapFragment(nodeType, nodeText);
								}

								break;
							}
						}
					}
				});

				// The tab count is read again on each pass and for each createTabView call, so it
				// must stay the same while the loop runs.
				for (int index = 0; index < mPresenter.getPageTabCount(mName); index++) {
					String tabText = mPresenter.getPageTabText(mName, index);
					TabSpec spec;

					// The widget's own dividers are turned off because createTabView supplies a
					// divider view inside each tab.
					if (mTabHost.getTabWidget() != null) {
						mTabHost.getTabWidget().setShowDividers(
								LinearLayout.SHOW_DIVIDER_NONE);
					}

					spec = mTabHost
							.newTabSpec(Integer.toString(index))
							.setIndicator(
									createTabView(tabText, index,
											mPresenter.getPageTabCount(mName)))
							.setContent(new EmptyTabFactory());

					if (spec != null) {
						mTabHost.addTab(spec);
					}
				}
			} else if (mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_STORMS)) {
				// For StormCenter
				if (!mPresenter.isStormIdValid(mCurrentStormId)
						|| mPresenter.getStormsTabCount(mCurrentStormId) <= 0) {
					// An unknown storm id, or a storm with no tabs, closes the page instead of
					// showing an empty header.
					finish();
					return;
				}

				mHeader.setText(mPresenter
						.getStormsTabHeaderName(mCurrentStormId));
				mSubHeader.setText(mPresenter
						.getStormsTabSubHeaderName(mCurrentStormId));

				// create the tab icon
				ImageView indicator = new ImageView(this);
				indicator.setImageResource(R.drawable.tab_separator);

				calculateTextSize(mPresenter.getStormsTabsText(mCurrentStormId));

				mTabHost.setOnTabChangedListener(new OnTabChangeListener() {

					@Override
					public void onTabChanged(String tabId) {
						int tabIndex = Integer.valueOf(tabId);
						List<StormNodes> stormNodesList = mPresenter
								.getStormTabResponse(mCurrentStormId, tabIndex)
								.getStormNodes();

						if (stormNodesList != null && !stormNodesList.isEmpty()) {
							// only the first node decides which fragment is shown
							for (StormNodes stormNode : stormNodesList) {
								String nodeText = "";
								Object nodeType = stormNode.getStormNodeType();

								if (nodeType instanceof String) {
									initConfigForHurricanePageTabFragment(tabIndex);
								} else {
									try {
										nodeText = stormNodesList.get(1)
												.getStormNodeText();
									} catch (Exception e) {
										e.printStackTrace();
									}
									initConfigForMapFragment(nodeType, nodeText);
								}
								break;
							}
						}
					}
				});

				for (int index = 0; index < mPresenter
						.getStormsTabCount(mCurrentStormId); index++) {
					String tabText = mPresenter.getStormsTabText(
							mCurrentStormId, index);
					TabSpec spec;

					if (mTabHost.getTabWidget() != null) {
						mTabHost.getTabWidget().setShowDividers(
								LinearLayout.SHOW_DIVIDER_NONE);
					}

					spec = mTabHost
							.newTabSpec(Integer.toString(index))
							.setIndicator(
									createTabView(tabText, index,
											mPresenter
													.getStormsTabCount(mCurrentStormId)))
							.setContent(new EmptyTabFactory());

					if (spec != null) {
						mTabHost.addTab(spec);
					}
				}

				// Runs after each rebuild of a storm page; tropics and watches pages never make
				// this check.
				mPresenter.checkIfAppRateDialogToBeShown();
			}
			// Selected once the tabs are back: the cleared host ignores an index it has no tab for.
			mTabHost.setCurrentTab(current);
		}

		Log.v(Constants.LOG_TAG, "HurricanesWatch : updateUserInterface() END");
	}

	/**
	 * Creates a new tab fragment on every tab change and keeps it in mHurricanesPageTabFragment so
	 * onNewIntent can forward to it. The page, storm id, tab index, refresh flag and tab text go
	 * in as arguments.
	 */
	public void initConfigForHurricanePageTabFragment(int tabIndex) {
		mHurricanesPageTabFragment = HurricanesPageTabFragment.newInstance();
		Bundle args = new Bundle();
		args.putInt(Constants.INTENT_EXTRA_TAB_INDEX, tabIndex);
		args.putString(Constants.INTENT_EXTRA_ID, mCurrentStormId);
		args.putString(Constants.INTENT_EXTRA_PAGE_ID, mName);
		args.putBoolean(Constants.INTENT_EXTRA_IS_REFRESH, isRefresh);
		// A storm page's tab names come from the storm's tabs, not from the pages'.
		args.putString(Constants.INTENT_EXTRA_TAB_TEXT, mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_STORMS)
				? mPresenter.getStormsTabText(mCurrentStormId, tabIndex)
				: mPresenter.getPageTabText(mName, tabIndex));
		mHurricanesPageTabFragment.setArguments(args);
		addFragment(mHurricanesPageTabFragment, R.id.map_container,
				HurricanesPageTabFragment.class.getSimpleName());
	}

	/**
	 * Method to initialize the WSI Map
	 * 
	 * @param nodeType
	 * @param nodeText
	 */
	@SuppressWarnings("unchecked")
	private void initConfigForMapFragment(Object nodeType, String nodeText) {
		// Expects nodeType to be a HashMap holding a "map" entry. If the cast, the JSON conversion
		// or the parse throws, mapNode stays null, no fragment is added, and whatever the
		// container already shows stays there.
		JSONObject jsonObject = null;
		MapNode mapNode = null;
		try {
			HashMap<String, Object> objectsMap = (HashMap<String, Object>) nodeType;
			Map<String, ?> tabMap = (Map<String, ?>) objectsMap
					.get("map");

			// The map is turned into JSON text and read back, so Jackson can bind the loose map to
			// a MapNode. Fields that MapNode lacks are ignored rather than failing the parse.
			jsonObject = new JSONObject(tabMap);
			ObjectMapper mapper = new ObjectMapper();
			mapper.getDeserializationConfig();
			mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
			mapNode = mapper.readValue(jsonObject.toString(), MapNode.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mapNode != null) {
			WSIMapFragment fragment = WSIMapFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putString("nodeText", nodeText);
			// Every map tab gets this same map type, whatever the page.
			bundle.putString("mapType",
					"watch-tropicsWatch");

			bundle.putSerializable(Constants.TROPICAL_OBJ, mapNode);

			fragment.setArguments(bundle);

			addFragment(fragment, R.id.map_container,
					WSIMapFragment.class.getSimpleName());
		}
	}

	@Override
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets may turn between the two portrait orientations following the sensor, while
		// phones stay in normal portrait. The branding-bar check below uses a resource flag
		// instead.
		if(HurricaneUtility.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		mHurricaneConfig=HurricanesConfiguration.getInstance();
		Log.v(Constants.LOG_TAG, "HurricanesWatch : onCreate() START");
		setContentView(R.layout.hurricane_watch_layout);
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {
			ImageView brandingBarImage = findViewById(R.id.branding_bar_image);
			if (brandingBarImage != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) brandingBarImage
						.getLayoutParams();
				// Multiplying by the screen density turns the constant from dp into pixels; at
				// density 2.0, each dp becomes 2 px.
				params.height = (int) (metrics.density * Constants.TABLET_BRANDING_BAR_FIX);
				brandingBarImage.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}

		mHeader = findViewById(R.id.hurricane_headerview_header_text);
		Typeface fontBold = Typeface.createFromAsset(getAssets(),
				Constants.ROBOTO_BOLD);
		mHeader.setTypeface(fontBold);

		mSubHeader = findViewById(R.id.hurricane_headeview_subheader_text);
		Typeface fontRegular = Typeface.createFromAsset(getAssets(),
				Constants.ROBOTO_REGULAR);
		mSubHeader.setTypeface(fontRegular);

		mTabHost = getTabHost();

		// The presenter is a shared singleton, so its context is set here and again in each
		// onStart to point at this activity.
		mPresenter = Presenter.getInstance(this);
		mPresenter.setContext(this);

		Intent intent = getIntent();
		mCurrentStormId = intent.getStringExtra(Constants.INTENT_EXTRA_ID);
		// mName must be present, because updateUserInterface and helperLogAnalytics call
		// equalsIgnoreCase on it.
		mName = intent.getStringExtra(Constants.INTENT_EXTRA_PAGE_ID);

		Log.v(Constants.LOG_TAG, "HurricanesWatch : mName = " + mName
				+ " , mCurrentStormId = " + mCurrentStormId);

		findViewById(R.id.hurricane_watch_back_button).setOnClickListener(
				mOnClickListener);

		findViewById(R.id.hurricane_watch_refresh_button).setOnClickListener(
				mOnClickListener);

		// When the tab count is zero, this can call finish before the ad is set up, but the rest
		// of onCreate still runs.
		updateUserInterface();
		
		// Has to be found before initializeAdViewSettings, which adds the ad view to it and
		// measures its width.
		adParent = this.findViewById(R.id.adLayout);
		initializeAdViewSettings();
		isOnCreated = true;

		Log.v(Constants.LOG_TAG, "HurricanesWatch : onCreate() END");
	}

	private void initializeAdViewSettings() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		adView = new PublisherAdView(HurricanesPageActivity.this);
		adView.setLayoutParams(params);
		// The ad unit id comes from the shared configuration.
		adView.setAdUnitId(mHurricaneConfig.getmAdTag());
		// Not laid out yet in onCreate (width 0), so the screen width stands in for it.
		AdSize adSize = HurricaneUtility.getCustomAdSize(HurricaneUtility
				.convertPixelsToDp(adParent.getWidth() > 0 ? adParent.getWidth()
						: getResources().getDisplayMetrics().widthPixels,
						HurricanesPageActivity.this));
		// Tablets always request a leaderboard; the custom size, computed from the width in dp, is
		// only used on phones.
		if (HurricaneUtility.isTablet(HurricanesPageActivity.this)) {
			adView.setAdSizes(AdSize.LEADERBOARD);
		} else {
			adView.setAdSizes(adSize);
		}
		adView.setAdListener(listener);
		adParent.addView(adView);
		// Begin loading your ad.
		PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
		adView.loadAd(adRequestBuilder.build());
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// A refresh passes this activity as the listener, so the response comes back through
			// onLandingResponse and rebuilds the tabs. isRefresh is set only after the request has
			// been sent.
			if (view.getId() == R.id.hurricane_watch_back_button) {
				finish();
			} else if (view.getId() == R.id.hurricane_watch_refresh_button) {
				mPresenter.sendApiRequest(HurricanesPageActivity.this, true,
						null, HurricanesPageActivity.this);
				isRefresh = true;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		mPresenter.setContext(this);
		if (isSendScreen && !mPresenter.isZoomInActivityVisible()) {
			helperLogAnalytics();
			isSendScreen = false;
		}
		// onUserLeaveHint stamps the time the user left and sets the background interval. On
		// return, a refresh is sent only if more time has passed than that interval and the zoom
		// view is not visible.
		long appMinimizedAt = mPresenter.getAppMinimizedAt();
		long timeSinceMinimized = System.currentTimeMillis() - appMinimizedAt;
		if (!isOnCreated) {
			if (!mPresenter.isZoomInActivityVisible()
					&& (timeSinceMinimized > mPresenter
							.getLandingRequestMinTimeInterval())) {
				mPresenter.sendApiRequest(HurricanesPageActivity.this, true,
						null, HurricanesPageActivity.this);
				isRefresh = true;
			}
		}
		isOnCreated = false;
		mPresenter.setAppMinimized(false);
		// The clock and interval are reset on every start. Until onUserLeaveHint sets them again,
		// the next return is measured from now against the back-key interval.
		mPresenter.setAppMinimizedAt(System.currentTimeMillis());
		mPresenter
				.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY);
	}

	@Override
	public void onResume() {
		super.onResume();
		// adView is created in onCreate, so it is present in every resume, pause and destroy.
		adView.resume();
		if (isSendScreen && !mPresenter.isZoomInActivityVisible()) {
			helperLogAnalytics();
		}
		isSendScreen = true;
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
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		mPresenter.setAppMinimized(true);
		mPresenter.setAppMinimizedAt(System.currentTimeMillis());
		mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACKGROUND);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The running task is cancelled only when onUserLeaveHint marked the app as minimized;
		// onStart clears that mark.
		if (mPresenter.isAppMinimized())
			mPresenter.cancelCurrentRunningTask();
	}

	@Override
	public void onLandingResponse(LandingResponse landingResponse) {
		// The response object is not read; the tabs are rebuilt from the presenter's stored data.
		updateUserInterface();
	}
	
	private void helperLogAnalytics() {
		String screenName = null;
		// A page name that matches none of the three pages logs nothing.
		if (this.mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_TROPICS)) {
			screenName = Constants.ANALYTICS_TROPICS_PAGE;
		} else if (this.mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_WATCHES_WARNINGS)) {
			screenName = Constants.ANALYTICS_WATCH_AND_WARNING_PAGE;
		} else if (this.mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_STORMS)) {
			screenName = Constants.ANALYTICS_STORM_CENTRE_PAGE;
		}
		if (screenName != null) {
			if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
				HurricanesConfiguration.getInstance().getGaTracker()
						.logScreen(screenName);
			}
			Log.v(Constants.LOG_TAG, "Analytics sendView = " + screenName);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_home_refresh_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home and settings act on the spot, while refresh works like the header's refresh button.
		case R.id.home:
			finish();
			return true;
		case R.id.refresh:
			mPresenter.sendApiRequest(HurricanesPageActivity.this, true, null,
					HurricanesPageActivity.this);
			isRefresh = true;
			return true;
		case R.id.settings:
			startActivity(new Intent(getApplicationContext(),
					AlertSettingsActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Only tablets are measured; on phones, or with an empty list, mTextSize and mOffset keep
	 * their earlier values.
	 */
	private void calculateTextSize(List<String> arrayText) {

		Boolean isTablet = getResources().getBoolean(R.bool.isTablet);

		if (!isTablet) {
			return;
		}

		String longestString = null;
		if (arrayText != null && !arrayText.isEmpty()) {
			longestString = arrayText.get(0);
		} else {
			return;
		}

		// The longest text wins, and for equal lengths the earlier entry is kept, since only a
		// strictly longer text replaces it.
		for (String text : arrayText) {
			if (longestString.length() < text.length()) {
				longestString = text;
			}
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View tab = inflater.inflate(R.layout.tab_view, null);
		TextView textView = tab.findViewById(R.id.tab_view_text);

		// getTextSize returns pixels, the unit that createTabView later applies.
		mTextSize = textView.getTextSize();
		// Counted again for these tabs; a rebuild must not add to the last count.
		mOffset = 0;

		// This is the lowest size allowed: the starting size divided by MINIMUM_TEXT_SIZE_FACTOR.
		float percentageFontSize = mTextSize / Constants.MINIMUM_TEXT_SIZE_FACTOR;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The division is integer, for example 1200 gives 400.
		int screenWidth = displaymetrics.widthPixels;

		float sourceWidth = screenWidth / 3;

		CharSequence ellipsedText = TextUtils.ellipsize(longestString,
				textView.getPaint(), sourceWidth, TextUtils.TruncateAt.END);

		// shrink the font until the longest tab text fits a third of the screen
		while (!((String) ellipsedText)
				.equalsIgnoreCase(longestString)) {

			// The size and offset change before the floor check. When the loop breaks, mTextSize
			// is left at the floor, and one pixel of offset is counted for a size never measured.
			mTextSize = mTextSize - 1;
			mOffset = mOffset + 1;
			if (mTextSize <= percentageFontSize) {
				break;
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			ellipsedText = TextUtils.ellipsize(longestString,
					textView.getPaint(), sourceWidth, TextUtils.TruncateAt.END);

		}

	}

	/**
	 * Finishing straight away means Back closes the page rather than popping the tab fragments
	 * that addFragment put on the back stack.
	 */
	public void onBackPressed() {
		finish();
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the latest tab fragment receives the new intent; a map fragment never does.
		if (mHurricanesPageTabFragment != null) {
			mHurricanesPageTabFragment.onNewIntentFragment(intent);
		}
	}

	/**
	 * Each call replaces the container's content and pushes a new back-stack entry.
	 * commitAllowingStateLoss does not throw when the commit comes after the state has been saved,
	 * such as a response arriving while the page is stopped.
	 */
	private void addFragment(Fragment fragment, int viewId, String tag) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Replace whatever is in the fragment_container view with this fragment
		// and add the transaction to the back stack
		fragmentTransaction.replace(viewId, fragment);
		fragmentTransaction.addToBackStack(tag);
		// Commit the transaction
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * The ad row is shown or hidden along with the ad itself, and failedToReceiveAd records the
	 * latest outcome.
	 */
	private AdListener listener = new AdListener() {

		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			if (adParent != null) {
				adParent.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);
			}
			failedToReceiveAd = true;
		}

		public void onAdLoaded() {
			super.onAdLoaded();
			if (adParent != null) {
				adParent.setVisibility(View.VISIBLE);
				adView.setVisibility(View.VISIBLE);
			}
			failedToReceiveAd = false;
		}
	};

}
