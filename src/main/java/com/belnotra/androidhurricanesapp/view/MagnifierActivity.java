/*
 * Shows an enlarged storm image and, when loop frames exist, animates them in place. onCreate
 * shows the bitmap named by the "BitmapKey" intent extra, collects one URL per loop frame and
 * either starts LoopHandler at once (frame "Loop0" cached) or downloads every frame through
 * Volley. mLoopImageListener counts each response or error against the expected total; when the
 * counts match, a LoopHandler starts. That handler cycles frames every 500 ms, reading each
 * through mUrlToCacheMap. Close, back in portrait and onDestroy each remove queued handler
 * messages and cancel pending downloads, and lifecycle callbacks keep the presenter's visibility
 * and minimized flags current.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.diskcache.DiskCache;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.DownloadImageTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Class Name : MagnifierActivity.java
 *
 * Purpose: Displays zoomable image either in Portrait or Landscape mode
 */
public class MagnifierActivity extends Activity implements DownloadImageTaskListener {

    /** Member variables */
    private ZoomableImageView mImageView = null;
    /**
     * Gets the close listener only in portrait; in landscape its listener is cleared so taps do
     * nothing.
     */
    private ImageButton mCloseButton = null;
    /**
     * Shown only in portrait, hidden (GONE) in landscape.
     */
    private RelativeLayout mZoomBarLayout = null;
    /**
     * First image shown, taken from the Volley cache under the intent's "BitmapKey" URL; stays
     * null when that URL is not cached.
     */
    private Bitmap mBitmap = null;
    private Matrix mMatrix = null;
    private Presenter mPresenter = null;
    /**
     * Loop frame descriptions from the presenter; only element 1 of each inner list, the frame
     * URL, is used here.
     */
    private List<List<String>> mLoopImages = null;
    /**
     * Frame URLs in reverse order of mLoopImages, sized to mLoopImages.size(). Example: three
     * lists where the middle one has a single entry give [url of list 2, url of list 0, null],
     * because short lists are skipped and leave trailing slots empty.
     */
    private String[] mUrls = null;
    /**
     * Replaced by a new LoopHandler each time a loop is started.
     */
    private Handler mHandler = null;
    /**
     * Expected download count; the loop starts only when mLoopImagesDownloadedSoFar reaches it
     * exactly.
     */
    private int mLoopImagesToBeDownloaded = 0;
    private int mLoopImagesDownloadedSoFar = 0;
    /**
     * Frame URL to Volley cache key. A null value means the frame is not known to be available;
     * once a frame is available its value is its own URL. The map is shared with LoopHandler, and
     * duplicate URLs collapse into one key.
     */
    private HashMap<String, String> mUrlToCacheMap = new LinkedHashMap<String, String>();

    /**
     * Prefix for the disk cache key of the first loop frame, "Loop0".
     */
    private final static String CACHE_KEY = "Loop";

    /** (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("BelnoTra", "MagnifierActivity : onCreate() START");
        setContentView(R.layout.activity_magnifier);
        mPresenter = Presenter.getInstance(this);

        /**
         * Check if bitmap is available to download
         */
        String urlToLoad = getIntent().getStringExtra("BitmapKey");
        // Null when the URL was never cached, so the image view starts empty until the loop shows
        // a frame.
        DiskCache.CacheData bitmapCacheData = mPresenter.getBitmapFromVolleyCache(urlToLoad);

        mImageView = findViewById(R.id.magnifier_activty_image);

        if (bitmapCacheData != null) {
            mBitmap = bitmapCacheData.mBitmap;
            mImageView.setImageBitmap(mBitmap);
        }

        mZoomBarLayout = findViewById(R.id.magnifier_activity_zoombar_layout);
        mCloseButton = findViewById(R.id.magnifier_activity_cross_button);

        /**
         * Orientation can be either landscape or portrait
         */
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Applies the orientation the activity opens in; onConfigurationChanged repeats the
            // same choice on later rotations.
            mCloseButton.setOnClickListener(mOnClickListener);
            mZoomBarLayout.setVisibility(View.VISIBLE);
        } else {
            mCloseButton.setOnClickListener(null);
            mZoomBarLayout.setVisibility(View.GONE);
        }

        mLoopImages = mPresenter.getLoopImages();
        if (mLoopImages != null && !mLoopImages.isEmpty()) {
            mUrls = new String[mLoopImages.size()];
            int counter = 0;
            // Walks the list from its last element, so mUrls[0] holds the URL of the last inner
            // list.
            for (int i = mLoopImages.size() - 1; i >= 0; i--) {
                List<String> imagesList = mLoopImages.get(i);
                // Lists with fewer than two entries have no URL at index 1 and are skipped without
                // advancing counter.
                if (imagesList != null && imagesList.size() >= 2) {
                    mUrls[counter] = imagesList.get(1);
                    counter++;
                    // Registered with a null cache key so the handler skips the frame until a
                    // download response records it.
                    mUrlToCacheMap.put(imagesList.get(1), null);
                }
            }

            String cacheKey = CACHE_KEY + "0";
            DiskCache.CacheData cacheData = mPresenter.getBitmapFromCache(cacheKey);
            // Downloads are skipped when frame "Loop0" is already cached, valid and has a bitmap.
            // Each frame URL is then its own cache key, and the handler starts straight away.
            if (cacheData != null && cacheData.mBitmap != null && cacheData.isValid) {
                for (String url : mUrlToCacheMap.keySet()) {
                    mUrlToCacheMap.put(url, url);
                }
                mHandler = new LoopHandler(mPresenter, mImageView, mLoopImages, 0, mUrls, mUrlToCacheMap);
                mHandler.sendEmptyMessageDelayed(0, 500);
            } else {
                mLoopImagesToBeDownloaded = mUrls.length;

                mLoopImagesDownloadedSoFar = 0;

                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Frames are requested at full screen width and half screen height. Example: a
                // 1080x1920 display gives width 1080 and height 960.
                MagnifierActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels/2;
                int width = displayMetrics.widthPixels;

                // Results arrive through mLoopImageListener, which counts them and starts the
                // loop.
                mPresenter.downloadImageBitmapThroughVolley(mUrls, mLoopImageListener, width, height);
            }
        }
        Log.v("BelnoTra", "MagnifierActivity : onCreate() END");
    }

    /** Listener to handle Close button click */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.v("BelnoTra","MagnifierActivity : zoom closs onClick() START");

            if(HurricanesConfiguration.getInstance().getGaTracker() != null) {
                HurricanesConfiguration.getInstance().getGaTracker().logEvent("Maps", "Closed", null, 0L);
            }
            Log.v("BelnoTra", "Analytics sendEvent : eventCategory = Maps , eventAction = Closed" );
            // After finishing, it also clears visibility, stops queued frame messages and cancels
            // downloads, so no frame update runs after close.
            MagnifierActivity.this.finish();
            mPresenter.setZoomInActivityVisible(false);
            if (mHandler != null) {
                mHandler.removeMessages(0);
            }
            if (mPresenter != null) {
                mPresenter.cancelDownloadImageBitmapThroughVolley();
            }
        }
    };
    /** (non-Javadoc)
     * Invoked on back press
     * @see android.app.Activity#onBackPressed()
     */
    public void onBackPressed() {
        Log.v("BelnoTra","MagnifierActivity : onBackPressed() START");
        // In landscape, back forces portrait and keeps the activity, so the loop and downloads go
        // on. In portrait it finishes, and the loop stop and download cancel below run.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        else {
            finish();
        }
        // Reached only in portrait, after finish().
        if(HurricanesConfiguration.getInstance().getGaTracker() != null) {
            HurricanesConfiguration.getInstance().getGaTracker().logEvent("Maps", "Closed", null, 0L);
        }
        Log.v("BelnoTra", "Analytics sendEvent : eventCategory = Maps , eventAction = Closed" );
        mPresenter.setZoomInActivityVisible(false);
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
        if (mPresenter != null) {
            mPresenter.cancelDownloadImageBitmapThroughVolley();
        }
    }
    /** Invoked when this activity becomes visible to user */

    public void onStart()
    {
        super.onStart();

        if(HurricanesConfiguration.getInstance().getGaTracker() != null) {
            HurricanesConfiguration.getInstance().getGaTracker().logScreen("Zoom Page");
        }
        Log.v("BelnoTra", "Analytics sendView = Zoom Page");
        // Returning to the foreground clears the minimized flag and sets the landing request
        // interval to 300000 ms, five minutes.
        mPresenter.setAppMinimized(false);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(300000L);
        mPresenter.setZoomInActivityVisible(true);

    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through Home or a similar action marks the app minimized and shortens the
        // interval to 2000 ms.
        mPresenter.setAppMinimized(true);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(2000L);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each rotation resets the zoom state first, then allows up to 3x zoom in portrait and 4x
        // in landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCloseButton.setOnClickListener(mOnClickListener);
            mZoomBarLayout.setVisibility(View.VISIBLE);
            mImageView.reset();
            mImageView.setMaxZoom(3f);
            Log.v("BelnoTra", "MagnifierActivity : " + "Rotated to portrait");

            if(HurricanesConfiguration.getInstance().getGaTracker() != null) {
                HurricanesConfiguration.getInstance().getGaTracker().logEvent("Maps", "Rotated to Portrait", null, 0L);
            }
            Log.v("BelnoTra", "Analytics sendEvent : eventCategory = Maps , eventAction = Rotated to Portrait" );
        } else {
            mCloseButton.setOnClickListener(null);
            mZoomBarLayout.setVisibility(View.GONE);
            mImageView.reset();
            mImageView.setMaxZoom(4f);
            Log.v("BelnoTra", "MagnifierActivity : " + "Rotated to landscape");

            if(HurricanesConfiguration.getInstance().getGaTracker() != null) {
                HurricanesConfiguration.getInstance().getGaTracker().logEvent("Maps", "Rotated to Landscape", null, 0L);
            }
            Log.v("BelnoTra", "Analytics sendEvent : eventCategory = Maps , eventAction = Rotated to Landscape" );
        }
    }


    @Override
    public void onImageDownloaded(Object object) {
        // Starts a loop from frame 0 only when the "Loop0" bitmap is in the disk cache; otherwise
        // it does nothing.
        DiskCache.CacheData cacheData = null;
        if (mPresenter != null) {
            cacheData = mPresenter.getBitmapFromCache(CACHE_KEY+"0");
        }

        if (cacheData != null && cacheData.mBitmap != null) {
            mHandler = new LoopHandler(mPresenter, mImageView, mLoopImages, 0, mUrls, mUrlToCacheMap);
            mHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /** Listener for loop image download responses and errors */
    private ImageLoader.ImageListener mLoopImageListener= new ImageLoader.ImageListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            Log.v("BelnoTra", "ImageListener : onErrorResponse() START" );
            Log.e("BelnoTra", error.getMessage(), error.getCause());
            // Errors count toward completion, so the loop still starts with failed frames. Their
            // map values stay null, and the handler skips them.
            mLoopImagesDownloadedSoFar++;
            Log.v("BelnoTra", "mLoopImagesDownloadedSoFar = " + mLoopImagesDownloadedSoFar );
            Log.v("BelnoTra", "mLoopImagesToBeDownloaded = " + mLoopImagesToBeDownloaded );
            if (mLoopImagesDownloadedSoFar == mLoopImagesToBeDownloaded) {
                Log.v("BelnoTra", "Loop image downloading is completed" );
                mHandler = new LoopHandler(mPresenter, mImageView, mLoopImages, 0, mUrls, mUrlToCacheMap);
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
            Log.v("BelnoTra", "ImageListener : onErrorResponse() END" );
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

            Log.v("BelnoTra", "ImageListener : onResponse() START with isImmediate = " + isImmediate );
            // A response that carries a bitmap counts as a finished download and records its URL,
            // whether it is delivered later or immediately from Volley's memory cache. An
            // immediate response without a bitmap only says the frame is still loading; its
            // download is counted when it arrives.
            if (!isImmediate || response.getBitmap() != null) {
                mLoopImagesDownloadedSoFar++;

                Log.v("BelnoTra", "mLoopImagesDownloadedSoFar = " + mLoopImagesDownloadedSoFar );
                Log.v("BelnoTra", "mLoopImagesToBeDownloaded = " + mLoopImagesToBeDownloaded );

                // The request URL becomes its own cache key, which LoopHandler later passes to
                // getBitmapFromVolleyCache.
                mUrlToCacheMap.put(response.getRequestUrl(), response.getRequestUrl());
            }
            // Checked on every callback, including immediate ones without a bitmap, because a
            // frame answered earlier may already have made the counts equal.
            if (mLoopImagesDownloadedSoFar == mLoopImagesToBeDownloaded) {
                Log.v("BelnoTra", "Loop image downloading is completed" );
                mHandler = new LoopHandler(mPresenter, mImageView, mLoopImages, 0, mUrls, mUrlToCacheMap);
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
            Log.v("BelnoTra", "ImageListener : onResponse() END" );
        }
    };

    /** Handler that loops through all the images with a time interval */
    static class LoopHandler extends Handler {
        Presenter mPresenter = null;
        ImageView mImageView = null;
        /**
         * Index into mUrls of the frame to show on the next message.
         */
        int mCounter = 0;
        List<List<String>> mLoopImages = null;
        ImageLoader.ImageListener mImageListener = null;
        String[] mUrls = null;
        HashMap<String, String> mUrlToCacheMap = null;


        LoopHandler(Presenter presenter, ImageView imageView, List<List<String>> loopImages, int counter, String[] urls, HashMap<String, String> urlToCacheMap) {
            mPresenter = presenter;
            mImageView = imageView;
            mLoopImages = loopImages;
            mCounter = counter;
            mUrls = urls;
            mUrlToCacheMap = urlToCacheMap;
        }
        @Override
        public void handleMessage(Message msg) {
            Log.v("BelnoTra", "LoopHandler :  handleMessage() START");
            String cacheKey = null;
            // cacheKey stays null when the index is past mUrls or the frame has no recorded key
            // yet.
            if (mUrlToCacheMap != null && mUrls != null && mUrls.length > mCounter) {
                cacheKey = mUrlToCacheMap.get(mUrls[mCounter]);
            }
            DiskCache.CacheData cacheData = mPresenter.getBitmapFromVolleyCache(cacheKey);
            // Invalid or missing cache data only logs; the counter still advances, so a missing
            // frame holds the previous image for one more tick.
            if (cacheData != null && mImageView != null && cacheData.isValid) {
                Log.v("BelnoTra", "LoopHandler : Success to get cache data for url = " + cacheKey);
                /* Recycle previous bitmap */
                Drawable drawable = mImageView.getDrawable();
                // The bitmap currently shown is recycled before the next one replaces it,
                // including the bitmap set in onCreate.
                if (drawable instanceof  BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                mImageView.setImageBitmap(cacheData.mBitmap);
            } else {
                Log.v("BelnoTra", "LoopHandler : Failed to get cache data for url = " + cacheKey);
            }
            // Wraps at mLoopImages.size(), which equals mUrls.length. Example: three frames give
            // indexes 0, 1, 2, 0, and so on, one every 500 ms.
            mCounter++;
            if (mCounter >= mLoopImages.size()) {
                Log.v("BelnoTra", "Loop image counter is reset to 0");
                mCounter = 0;
            }
            // Reschedules whenever the list is non-empty, so the loop runs until removeMessages(0)
            // is called.
            if (mLoopImages != null && mLoopImages.size() > mCounter) {
                sendEmptyMessageDelayed(0, 500);
            }
            Log.v("BelnoTra", "LoopHandler :  handleMessage() END");
        }
    }


    /** Create options menu */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home_settings, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    /** Handle options menu selections */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.home) {
            Intent intent = new Intent(getApplicationContext(), HurricanesLandingActivity.class);
            // CLEAR_TOP removes activities above an existing landing activity instead of stacking
            // a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.refresh) {
           // Refresh is consumed with no action on this screen.
           return true;
        }
        else if (id == R.id.settings) {
            Intent intent = new Intent(getApplicationContext(), AlertSettingsActivity.class);
            startActivity(intent);
            return true;
        }

        // Unmatched items fall back to the platform's default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("BelnoTra", "Jordan onDestroy");
        // Stopping queued messages here keeps the handler from touching the view of a destroyed
        // activity.
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
        if (mPresenter != null) {
            mPresenter.cancelDownloadImageBitmapThroughVolley();
            mPresenter.setZoomInActivityVisible(false);
        }
    }
}
