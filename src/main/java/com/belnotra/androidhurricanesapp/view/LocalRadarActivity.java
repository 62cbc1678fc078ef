/*
 * Shows a full-screen map of the type given by the "Map_type" extra, with a banner ad below it,
 * and feeds the device location to the map. onCreate adds the map fragment with its arguments,
 * creates the ad and builds a Google API client for fused location. onStart may ask the user once
 * to turn on location providers, then connects the client. onConnected moves the map camera to the
 * last known location and starts 30-second high-accuracy updates, which reach the map through
 * onLocationChanged. The Presenter's own location manager runs between onResume and onPause and
 * calls onLocationUpdate. onPause and onStop stop the updates and disconnect the client, and the
 * next onStart and onResume start them again.
 */
package com.belnotra.androidhurricanesapp.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.WSIMapFragment;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.location.CustomLocationManager;

/**
 * Receives location from two sources: fused updates arrive in onLocationChanged, and the
 * Presenter's location manager calls onLocationUpdate; the connection callbacks drive when the
 * fused updates start.
 */
public class LocalRadarActivity extends FragmentActivity implements LocationListener ,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,CustomLocationManager.LocationUpdateListener {

    private Presenter mPresenter;
    private HurricanesConfiguration mHurricaneConfig;
    private WSIMapFragment mMapFragment;
    private String mapType;
    private static final int UPDATE_LATLNG = 1;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private LinearLayout adParent;
    private PublisherAdView adView;
    /**
     * Static, so the last ad result outlives this activity and is readable from other classes; the
     * listener sets it true on failure and false on success.
     */
    public static boolean failedToReceiveAd = false;
    private AdSize customAdSize;
    private String TAG = "LocalRadarActivity";

    /**
     * Hides the ad row when no ad arrives. When an ad loads it shows the row and pads the bottom
     * of the map by the ad height, so the ad does not cover map content.
     */
    private AdListener listener  = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // adParent and adView are both assigned in onCreate before any ad is requested, so one
            // null check covers both.
            if(adParent != null) {
                adParent.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }
            failedToReceiveAd = true;

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if(adParent != null) {
                Log.d(TAG, "onAdLoaded() called");
                adParent.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);

                // customAdSize is the size actually requested, so on tablets the padding is the
                // leaderboard height of 90 dp converted to pixels.
                mMapFragment.getWsiMapView().setPadding(0, 0, 0, HurricaneUtility.convertDpToPx(getApplicationContext(), customAdSize.getHeight()));
            }
            failedToReceiveAd = false;
        }
    };
    
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.live_map_layout);

        // An exception in any step below is printed and swallowed, so the activity still opens,
        // but the steps after the failing one are not run.
        try {

            mHurricaneConfig = HurricanesConfiguration.getInstance();

            // Only tablets resize the branding logo. Its height becomes 50 dp in pixels, e.g. 100
            // px at density 2.0, and FIT_XY stretches the image to fill that box.
            if(getResources().getBoolean(R.bool.isTablet)) {



                ImageView pnsLogo = findViewById(R.id.branding_bar_image);

                if(pnsLogo!=null){
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    float density = dm.density;

                    // The layout params object is changed in place rather than replaced.
                    RelativeLayout.LayoutParams relParams =
                            (RelativeLayout.LayoutParams) pnsLogo.getLayoutParams();
                    relParams.height=(int)(50 * density);
                    pnsLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                }

            }
            
            Intent intent = getIntent();
            Bundle info = intent.getExtras();
            // Throws when the intent has no extras, which the catch below absorbs.
            mapType = info.getString("Map_type");

            mMapFragment = WSIMapFragment.newInstance();
            //  Add the mapType and the map objects to be consumed in the WSIMapFragment.
            Bundle arguments = new Bundle();
            arguments.putString("mapType", mapType);
            // The map fragment gets both map configuration objects from the shared configuration
            // and picks one by mapType.
            arguments.putSerializable("TROPICAL_OBJ",mHurricaneConfig.getTropicalMap());
            arguments.putSerializable("LOCAL_RADAR_OBJ",mHurricaneConfig.getLocalRadarMap());
            mMapFragment.setArguments(arguments);
            // Adds rather than replaces, and the transaction goes on the back stack.
            replaceFragment(mMapFragment, R.id.live_map_web_layout, WSIMapFragment.class.getSimpleName());
            mPresenter = Presenter.getInstance(this);
            adParent = findViewById(R.id.adLayout);
            initializeAdViewSettings();
            findViewById(R.id.live_map_back_button)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });


            // The client is only built here. It is connected in onStart, and onConnected pushes
            // the last known location to the map and starts the location updates.
            buildGoogleApiClient();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only builds the client and the request; the connection happens in onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(30000L) // 30 seconds, in milliseconds
                .setFastestInterval(30000L); // 30 seconds, in milliseconds

    }

    /**
     * Adds a fragment to a layout and puts the transaction on the back stack.
     *
     * @param fragment  to add.
     * @param container the target layout to place the fragment
     * @param tag       added to this transaction, for later retrieval.
     */
    private void replaceFragment(final Fragment fragment,
                                 final int container, final String tag) {

        // The framework FragmentManager is used because WSIMapFragment is passed as an
        // android.app.Fragment.
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(container, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }


    /**
     * Initializes the ad view settings
     */
    private void initializeAdViewSettings() {
        // Weight 1 with WRAP_CONTENT width lets the ad take the spare width of the ad row,
        // centered horizontally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1f;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        adView = new PublisherAdView(LocalRadarActivity.this);
        adView.setLayoutParams(layoutParams);
        // The ad unit comes from the shared configuration.
        adView.setAdUnitId(mHurricaneConfig.getmAdTag());
        // Called from onCreate, before the first layout pass, the ad row has no width yet; it spans
        // the display, so the display width stands in for it.
        int adWidth = HurricaneUtility.convertPixelsToDp(adParent.getWidth() > 0 ? adParent.getWidth() : getResources().getDisplayMetrics().widthPixels, this);
        // On phones this size is both requested and used for the map padding in onAdLoaded.
        customAdSize = HurricaneUtility.getCustomAdSize(adWidth);

        // Tablets always request a leaderboard, which is then the size the map is padded for.
        // Phones request the custom size computed from the ad row width.
        if (HurricaneUtility.isTablet(this)) {
            customAdSize = AdSize.LEADERBOARD;
            adView.setAdSizes(AdSize.LEADERBOARD);
        } else
            adView.setAdSizes(customAdSize);

        // The listener is attached before loadAd so that neither the loaded nor the failed result
        // is missed.
        adView.setAdListener(listener);

        // The ad view is in the layout before loading, but it only becomes visible through the
        // listener.
        adParent.addView(adView);

        PublisherAdRequest.Builder adBuilder = new PublisherAdRequest.Builder();
        adView.loadAd(adBuilder.build());
    }

    @Override
    public void onStart() {

        super.onStart();
        try {

            // Checked every time the screen starts, so the dialog reflects the current provider
            // state.
            boolean isLocationServiceVisible = HurricaneUtility.isLocationProvidersAvailable(this);

            if(HurricanesConfiguration.getInstance().getGaTracker()!=null){
                // The "Live Map" screen is logged on every start, whatever the map type.
                HurricanesConfiguration.getInstance().getGaTracker().logScreen("Live Map");
            }


            boolean isLocationPermissionGranted = HurricaneUtility.isPermissionGranted(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});

            // Asks to turn on location only when providers are off, the Presenter still wants the
            // prompt, the map is not "storm-tracker" (case-insensitive), and fine location is
            // allowed.
            if (!isLocationServiceVisible && mPresenter.isLocationDialogToBeShown() && !mapType.equalsIgnoreCase("storm-tracker") && isLocationPermissionGranted) {

                // The dialog cannot be dismissed outside its buttons, so each showing logs either
                // "Allowed" or "Rejected".
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LocalRadarActivity.this, R.style.CustomAppCompatAlertDialogStyle);
                alertDialogBuilder.setTitle(R.string.enable_gps_title)
                        .setMessage(getResources().getString(R.string.enable_gps_dialog))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.open_location_settings),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        enableLocationSettings();

                                        if(HurricanesConfiguration.getInstance().getGaTracker()!=null){
                                            HurricanesConfiguration.getInstance().getGaTracker().logEvent("GPS Shared", "Allowed", null, 0L);
                                        }
                                        Log.v("BelnoTra", "Analytics sendEvent : eventCategory = " + "GPS Shared" + " , eventAction = " + "Allowed" );
                                    }
                                }
                        )
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();

                                if(HurricanesConfiguration.getInstance().getGaTracker()!=null){
                                    HurricanesConfiguration.getInstance().getGaTracker().logEvent("GPS Shared", "Rejected", null, 0L);
                                }
                                Log.v("BelnoTra", "Analytics sendEvent : eventCategory = " + "GPS Shared" + " , eventAction = " + "Rejected");
                            }
                        })
                        .show();

                // Cleared right after showing, so the prompt appears at most once until the
                // Presenter's flag is set again.
                mPresenter.setLocationDialogToBeShown(false);

            }

            // Marks the app as in the foreground and records when. The landing request interval
            // becomes 300000 ms (5 minutes); onUserLeaveHint sets it to 2000 ms.
            Presenter presenter = Presenter.getInstance(this);
            presenter.setAppMinimized(false);
            presenter.setAppMinimizedAt(System.currentTimeMillis());
            presenter.setLandingRequestMinTimeInterval(300000L);

            // The connection is asynchronous; onConnected or onConnectionFailed reports the result
            // later.
            mGoogleApiClient.connect();

        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registers this activity with the Presenter's location manager, which then calls
            // onLocationUpdate until onPause unregisters it.
            mPresenter.setLocationUpdateListener(this);
            mPresenter.enableLocationManager();
            adView.resume();

        }catch (Exception e){
            e.printStackTrace();
        }

        // Outside the try, so it still runs when a step above throws; on the first resume the
        // client is usually not yet connected and this does nothing.
        startLocationUpdates();

    }

    /**
     * Returns when neither fine nor coarse location is granted; onLocationUpdate and onConnected
     * use the same check.
     */
    protected void startLocationUpdates() {
        // Permission check for version >= M
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Updates are requested only if the client is already connected at this moment;
        // otherwise onConnected starts them once the connection is made.
        if (mLocationRequest != null && mGoogleApiClient.isConnected()) {
            // The request asks for high accuracy every 30000 ms; each fix arrives in
            // onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Activity lifecycle method
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Mirrors onResume: pauses the ad and detaches from the Presenter's location manager.
            adView.pause();
            mPresenter.setLocationUpdateListener(null);
            mPresenter.disableLocationManager();
            // The fused updates stop as well; onResume requests them again.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Disconnects the client connected in onStart; the next onStart connects it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Disconnecting lets the next onStart connect again and run onConnected once more.
            mGoogleApiClient.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the activity.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Navigate user to application settings screen, where user may enable
     * location services
     */
    private void enableLocationSettings() {
        // Opens the system location settings screen, where the user can turn location providers
        // on.
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(settingsIntent);
    }


    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        try {
            Presenter presenter = Presenter.getInstance(this);
            // Marks the app as minimized when the user leaves with the Home key, records the time
            // and shortens the landing request interval to 2000 ms.
            presenter.setAppMinimized(true);
            presenter.setAppMinimizedAt(System.currentTimeMillis());
            presenter.setLandingRequestMinTimeInterval(2000L);
        }catch (Exception ex){
            ex.printStackTrace();
        }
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
                finish();    //Kill the current activity.
                return true;
            // The refresh item is consumed without any action.
            case R.id.refresh:
                return true;
            case R.id.settings:
                Intent startAlertSettingsScreen = new Intent(
                        getApplicationContext(), AlertSettingsActivity.class);
                startActivity(startAlertSettingsScreen);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Set back navigation action button click handler
     */
    @Override
    public void onBackPressed() {
       // Finishes without calling super, so one press of Back closes the screen whatever is on the
       // fragment back stack.
       finish();    //Kill the current activity.
    }

    /**
     * Location Update Listener notification method
     *
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Each fused fix is handed to the map as the current location; the camera is not moved
        // here.
        mMapFragment.setCurrentLocationFromSetting(location);
    }

    /**
     * The location passed by the Presenter's manager is not used; the camera moves to the last
     * fused location instead.
     */
    @Override
    public void onLocationUpdate(Location location) {
        try {

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The last location can be null when none is known, in which case the camera stays
            // where it is.
            Location lastloc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(lastloc!=null){
                mMapFragment.moveCameraToCurrentLocation(lastloc);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Centers the map as soon as the client connects, before any new fix arrives.
            Location lastLoc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(lastLoc!=null){
                mMapFragment.moveCameraToCurrentLocation(lastLoc);
            }
            // Updates start here when onResume ran before the connection was ready.
            startLocationUpdates();

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Nothing is done on suspension, so the map keeps its last location until updates resume.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Nothing is done on failure; onConnected is then never called, so the camera is not moved and
     * fused updates never start.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

}
