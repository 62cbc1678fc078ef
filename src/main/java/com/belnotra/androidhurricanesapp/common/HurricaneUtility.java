package com.belnotra.androidhurricanesapp.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HurricaneUtility {

    /**
     * On KitKat and later, a missing LOCATION_MODE leaves locationMode at LOCATION_MODE_OFF, so
     * it reads as unavailable. Older versions count any non-empty allowed-provider list as
     * available.
     */
    public static boolean isLocationProvidersAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Check  that permissions is granted or not
     *
     * @param context     Activity context
     * @param permissions list of permissions to check is granted or not
     * @return boolean     permissions is granted or not
     */
    public static boolean isPermissionGranted(Context context, String[] permissions) {
        // Below API 23 this always returns true, and an empty array also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

        }
        return true;
    }

    //This api is used to enable location enable dialog
    public static void enableLocation(final Context context, GoogleApiClient googleApiClient, LocationRequest locationRequest, final int requestCode) {

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        // context must be an Activity. Only SendIntentException is caught here.
                        // The user's choice comes back to that Activity's onActivityResult with
                        // requestCode.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult() .
                            status.startResolutionForResult((Activity) context, requestCode);

                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.

                        break;
                }
            }
        });
    }

    //advertisement size interface
    public interface CustomAdSizes {

        public static final int ADS_BANNER = 320;
        public static final int ADS_FULL_BANNER = 468;
        public static final int ADS_LEADERBOARD = 728;
    }

    public static boolean isTablet(final Context context) {
        // Size classes are ordered, so both large and xlarge count as tablets.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static void setLayerType(WebView webView) {
        String product = Build.PRODUCT;
        // Use software rendering for WebViews on these devices.
        List<String> SQ_PRODUCTS = Arrays.asList("starqltesq", "star2qltesq", "starqlteue", "star2qlteue");
        // Build.PRODUCT must match one of these names exactly.
        if (SQ_PRODUCTS.contains(product)) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * This method is used to convert the dp to pixels
     *
     * @param context    application context
     * @param valueInDp  The value to be converted
     * @return The converted dimension value in pixels
     */
    public static int convertDpToPx(Context context, int valueInDp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * This method is used to convert the screen pixels to values in dp
     *
     * @param px The value to be converted
     * @return The converted dimension value in dp
     */
    public static int convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / DENSITY_DEFAULT (160) is the scale factor. The result is truncated, e.g.
        // 100 px at 480 dpi is 33.3 dp, which returns 33.
        float dp = px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) dp;
    }

    /**
     * Get advertisement ad size
     *
     * @param adSize advertisement ad size
     * @return AdSize advertisement ad size
     */
    public static AdSize getCustomAdSize(int adSize) {

        // Only widths strictly above 728 get LEADERBOARD. A width of exactly 728 gets BANNER.
        if (CustomAdSizes.ADS_LEADERBOARD < adSize) {
            return AdSize.LEADERBOARD;
        } else {
            return AdSize.BANNER;
        }
    }

    /**
     * Replaces a "DT:" epoch-seconds timestamp in the text with the local time and time zone abbreviation
     * @param response text that may contain a "DT:" timestamp
     * @return the text with the timestamp replaced, or unchanged on failure
     */

    public static String UTCtoLocalTimeZone(@NonNull String response) {

        try {
            if(response.contains("DT:")){

                // Exactly 10 characters after "DT:" are read as epoch seconds. If fewer remain,
                // substring throws and the text is returned unchanged. Every occurrence of that
                // same token is replaced.
                String time  = response.substring((response.indexOf("DT:")+3),(response.indexOf("DT:")+13));
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat=new SimpleDateFormat("h:mm a",Locale.US);
                // Seconds are multiplied by 1000 for Date. The time is formatted in the device's
                // default zone.
                Date at = new Date(Long.parseLong(time)*1000);
                String clockTime  =  simpleDateFormat.format(at);
                // The daylight-time name when the timestamp falls in daylight time, e.g. "Central
                // Daylight Time" becomes "CDT", otherwise the standard-time name.
                String zoneAbbreviation = abbreviate(TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(at), TimeZone.LONG));
                String dateTime = (clockTime+" "+zoneAbbreviation);
                response = response.replace("DT:"+time, dateTime);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return response;
    }

    private static String abbreviate(String timeZone) {
        StringBuilder timeZoneAbbr = new StringBuilder();
        // Consecutive spaces yield an empty token, and charAt(0) then throws. The caller catches
        // this and returns its input unchanged.
        String[] arrTZ = timeZone.split(" ");
        for(String item: arrTZ){
            timeZoneAbbr.append(item.charAt(0));
        }
        return String.valueOf(timeZoneAbbr);
    }
}
