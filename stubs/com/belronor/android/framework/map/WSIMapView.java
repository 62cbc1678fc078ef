// Stand-in for the vendor map SDK's WSIMapView (the SDK is not served and the Google map renderer
// cannot run here): a plain View holding a WSIMap on a GoogleMap. It draws nothing; after onCreate
// it hands the map to the OnMapReadyCallback on the main thread, as the real view does once its
// map is set up.
package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class WSIMapView extends View {
    private final GoogleMap mGoogleMap = new GoogleMap();
    private final WSIMap mWSIMap = new WSIMap(mGoogleMap);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mMemberId;
    private String mMapId;
    private OnMapReadyCallback mOnMapReadyCallback;

    private final Runnable mMapReady = new Runnable() {
        @Override
        public void run() {
            if (mOnMapReadyCallback != null) {
                mOnMapReadyCallback.onMapReady(mGoogleMap);
            }
        }
    };

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The account the weather data would be fetched for. The real view fails here without Google
     * Play services; the stand-in fetches and draws nothing, needs none and does not throw.
     */
    public void setMemberIdAndMapId(String memberId, String mapId) throws GooglePlayServicesNotAvailableException {
        mMemberId = memberId;
        mMapId = mapId;
    }

    public String getMemberId() {
        return mMemberId;
    }

    public String getMapId() {
        return mMapId;
    }

    public void setDelegate(WSIMapViewDelegate delegate) {
        mWSIMap.setDelegate(delegate);
    }

    public void setOnMapReadyCallback(OnMapReadyCallback callback) {
        mOnMapReadyCallback = callback;
    }

    public WSIMap getWSIMap() {
        return mWSIMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        mHandler.post(mMapReady);
    }

    // Nothing is drawn, loaded or animated, so the other lifecycle calls have nothing to start,
    // stop or free.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    /**
     * A map destroyed before it was ready never reports ready.
     */
    public void onDestroy() {
        mHandler.removeCallbacks(mMapReady);
    }
}
