/*
 * Binds one page tab, a list of image and text nodes, into a single list row that holds a map
 * image, a zoom button and a web view. getView walks the nodes. An image node shows a bitmap from
 * the presenter's disk cache under mBitmapKey; on a miss it shows a loading drawable and starts a
 * Volley download, which onResponse or onErrorResponse completes. A text node loads styled HTML
 * into the web view. getView and the callbacks share isImageDownloading under the adapter's
 * monitor, and clicking the map or zoom button opens MagnifierActivity with the current key.
 */
package com.belnotra.androidhurricanesapp.model.adapters.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.diskcache.DiskCache;
import com.belnotra.androidhurricanesapp.model.response.PageNodeResponse;
import com.belnotra.androidhurricanesapp.model.response.PageTabResponse;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.DownloadImageTaskListener;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.MagnifierActivity;

import java.util.List;

/**
 * Adapter is used to display selected page details.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PageTabAdapter extends BaseAdapter implements DownloadImageTaskListener, ImageLoader.ImageListener {

    private LayoutInflater mLayoutInflater = null;

    private Context mContext = null;

    private Presenter mPresenter = null;

    private PageTabResponse mResponse = null;

    /**
     * Disk cache key for the map bitmap: set by setResponse, replaced by the request URL when a
     * Volley response brings a bitmap, and passed to MagnifierActivity on click.
     */
    private String mBitmapKey = null;

    private Activity mActivity = null;

    /**
     * Parent list view from the latest getView call; customTouchListener asks it to stop or resume
     * intercepting touches.
     */
    private ViewGroup mParent;

    /**
     * True while a Volley download is pending; read and written only inside blocks synchronized on
     * this adapter, so getView starts no second request before a callback clears it.
     */
    private boolean isImageDownloading = false;

    /**
     * Holder of the row most recently bound by getView; onResponse draws into it, so an
     * asynchronous bitmap lands on that row.
     */
    private ViewHolder mViewHolder = null;


    /**
     * Largest bitmap width asked of the download, set to the full screen width.
     */
    private int mReqWidth=0;


    /**
     * Largest bitmap height asked of the download, set to half the screen height, e.g. 960 on a
     * screen 1920 pixels high.
     */
    private int mReqHeight=0;

    /**
     * List item view holder
     * Holds ImageView, WebView and ImageViewButton
     */
    private static class ViewHolder {
        private ImageView sMap;
        private WebView sWebView;
        private ImageButton sZoomButton;
    }

    /**
     * Download Image Asynchronous Task user data
     * Holds ImageView and ImageViewButton
     */
    private class UserData {
        /**
         * Views carried in the onImageDownloaded payload, which that method casts to this class.
         */
        private View mMap;
        private View mZoomButton;
    }

    /**
     * Constructor initialize Presenter instance.
     *
     * @param context Application context.
     * @param activity Activity
     */
    public PageTabAdapter(Context context, Activity activity) {
        mContext = context;
        // The inflater comes from the given context, so the context must not be null.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPresenter = Presenter.getInstance(mContext);
        mActivity = activity;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Read once here: a 1080 by 1920 screen makes every request ask for at most 1080 by 960
        // pixels.
        mReqHeight = displaymetrics.heightPixels/2;
        mReqWidth = displaymetrics.widthPixels;
    }

    /**
     * Set pagetabresponse object.
     * @param response PageTabResponse
     * @param bitmapKey BitmapKey
     */
    public void setResponse(PageTabResponse response, String bitmapKey){
        mResponse = response;
        mBitmapKey = bitmapKey;
    }

    /**
     * Get the page tab response shown by this adapter.
     *
     * @param position Get the view item position in the list view
     */
    public Object getItem(int position) {
        // Every position maps to the whole response, since getCount reports a single row.
        return mResponse;
    }

    /**
     * Get list item id.
     *
     * @param position List item position
     * @return long List item id
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get list item view.
     *
     * @param position    List item position
     * @param convertView Recycled view to be used while scrolling through
     *                    list
     * @param parent      ViewGroup that should be used to inflate list item row
     *                    layout.
     * @return View List item layout view
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Kept for customTouchListener, which needs the list view to steer touch interception.
        mParent = parent;
        if (null == convertView) {
            mViewHolder = new ViewHolder();
            // Inflated without a parent, so the root's layout params from XML are not applied
            // here.
            LinearLayout linearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.hurricane_watch_item_layout, null);
            mViewHolder.sMap = linearLayout.findViewById(R.id.hurricane_tab_map);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = displaymetrics.widthPixels;
            // Height follows width by the configured ratio, and multiplying before the integer
            // division keeps precision: width 1080 with a ratio of, say, 9 over 16 gives 9720 / 16
            // = 607, where dividing first would give 0.
            int mapHeight = (screenWidth*Constants.MAP_HEIGHT_RATIO)/Constants.MAP_WIDTH_RATIO;
            RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(screenWidth, mapHeight);
            Log.v(Constants.LOG_TAG, "PageTabAdapter set map width = " + screenWidth + " , height = " + mapHeight);

            mViewHolder.sMap.setLayoutParams(mapParams);
            mViewHolder.sWebView = linearLayout.findViewById(R.id.hurricane_tab_web_view);
            HurricaneUtility.setLayerType(mViewHolder.sWebView);
            mViewHolder.sZoomButton = linearLayout.findViewById(R.id.hurricane_tab_magnifier_button);
            // The tag stores the holder so a recycled row skips the findViewById lookups.
            linearLayout.setTag(mViewHolder);
            convertView = linearLayout;
        } else {
            Log.v(Constants.LOG_TAG,"PageTabAdapter : convert view is available, so reusing it");
            // Recycled row: its holder is reused, and mViewHolder now points at this row.
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        if (mResponse != null) {
            Log.v(Constants.LOG_TAG,"PageTabAdapter : response is available");
            List<PageNodeResponse> pageNodeResponseList = mResponse.getPageTabNodes();
            if ((pageNodeResponseList != null) && (!pageNodeResponseList.isEmpty())) {
                // Nodes apply in list order and each can toggle the web view, so a text node after
                // an image leaves it visible, while an image node after text hides it again.
                for (PageNodeResponse response : pageNodeResponseList) {
                    Object nodeType = response.getNodeType();
                    // Node types that are not strings are skipped, and the match ignores case, so
                    // IMAGE and image both count.
                    if (nodeType instanceof String) {
                        String nodeTypeStr = (String) nodeType;
                        if (nodeTypeStr.equalsIgnoreCase("image")) {
                            // Locked on the adapter, the same monitor the download callbacks take,
                            // so the flag check and the start of the request happen as one step.
                            synchronized (PageTabAdapter.this) {
                                // While a download is pending, the row is left as is with its
                                // loading drawable, so repeated getView calls during layout queue
                                // no more requests.
                                if (!isImageDownloading) {
                                    DiskCache.CacheData data = mPresenter.getBitmapFromCache(mBitmapKey);
                                    if (
                                            data != null && data.mBitmap != null && data.isValid) {
                                        mViewHolder.sMap.setImageBitmap(data.mBitmap);
                                        mViewHolder.sZoomButton.setVisibility(View.VISIBLE);
                                        mViewHolder.sZoomButton.setOnClickListener(mOnClickListener);
                                        mViewHolder.sMap.setOnClickListener(mOnClickListener);
                                    } else {
                                        // Clicks are off and the zoom button is hidden until a
                                        // bitmap arrives, so the magnifier never opens on the
                                        // loading drawable.
                                        mViewHolder.sMap.setImageResource(R.drawable.loading);
                                        mViewHolder.sZoomButton.setOnClickListener(null);
                                        mViewHolder.sMap.setOnClickListener(null);
                                        mViewHolder.sZoomButton.setVisibility(View.GONE);
                                        // Only this node's source URL is requested; the result
                                        // returns through onResponse or onErrorResponse.
                                        String[] urls = new String[]{response.getNodeSrc()};
                                        // Set first: a bitmap already in the loader's memory cache is handed over within this call.
                                        isImageDownloading = true;
                                        mPresenter.downloadImageBitmapThroughVolley(urls,PageTabAdapter.this,mReqWidth,mReqHeight);
                                    }
                                    // The map view's id becomes the list position, which is 0 for
                                    // the single row.
                                    mViewHolder.sMap.setId(position);
                                    mViewHolder.sWebView.setVisibility(View.GONE);
                                }
                            }
                        } else if (nodeTypeStr.equalsIgnoreCase("text")) {
                            mViewHolder.sWebView.setVisibility(View.VISIBLE);
                            // The relative stylesheet link resolves against the base URL passed
                            // below, so the CSS file must sit under that asset path.
                            String htmlStylingcss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"HTMLstyling.css\" />";

                            String text = htmlStylingcss + response.getNodeText();
                            mViewHolder.sWebView.getSettings().setJavaScriptEnabled(true);
                            mViewHolder.sWebView.loadDataWithBaseURL(Constants.ASSET_PATH, text, "text/html", "utf-8", null);
                        }
                    }

                }
            }
        }
        Log.v(Constants.LOG_TAG,"PageTabAdapter : getView() END");
        return convertView;
    }

    /**
     * Update adapter with modified pageResponse object.
     * @param response PageTabResponse
     */
    public void updateAdapter(PageTabResponse response) {
        Log.v(Constants.LOG_TAG, "PageTabAdapter : update() START");

        // Only the data changes: mBitmapKey is kept, and nothing here asks the list to redraw, so
        // the caller must trigger that.
        mResponse = response;

        Log.v(Constants.LOG_TAG, "PageTabAdapter : update() END");
    }

    /**
     * Get list item count.
     *
     * @return int Get list item count.
     */
    public int getCount() {
        // One row holds the whole page; getView lays out the nodes inside it.
        return 1;
    }

    /**
     * Download image async task listener.
     * @param object UserData
     */
    public void onImageDownloaded(Object object) {
        Log.v(Constants.LOG_TAG, "PageTabAdapter : onImageDownloaded() START");
        synchronized (PageTabAdapter.this) {
        // The payload must be a UserData; its views, not mViewHolder, receive the bitmap.
        ImageView sMap = (ImageView) ((UserData) object).mMap;
        ImageButton zoomBtn = (ImageButton) ((UserData) object).mZoomButton;

        // After release the presenter is null, so no bitmap is found and only the flag is cleared.
        DiskCache.CacheData cachedData = mPresenter != null ? mPresenter.getBitmapFromCache(mBitmapKey) : null;
        Bitmap bitmap = cachedData != null ? cachedData.mBitmap : null;
        if (bitmap != null && sMap != null && zoomBtn != null) {
            sMap.setImageBitmap(bitmap);
            zoomBtn.setVisibility(View.VISIBLE);
            sMap.setOnClickListener(mOnClickListener);
        }
            // Cleared even when nothing was drawn, so a later getView can retry.
            isImageDownloading = false;
        }

        Log.v(Constants.LOG_TAG, "PageTabAdapter : onImageDownloaded() END");
    }

    /**
     * OnClick Listener for the ImageViewButton used to show animation of the MagnifierActivity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The analytics event is sent only when a tracker is configured; the activity starts
            // either way.
            if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                HurricanesConfiguration.getInstance().getGaTracker().logEvent(Constants.ANALYTICS_MAP_EVENT_CATEGORY,Constants.ANALYTICS_MAP_EVENT_ACTION_ZOOM_OPENED,null,0L);
            }
            Intent intent = new Intent(mContext, MagnifierActivity.class);
            intent.putExtra("BitmapKey", mBitmapKey);
            // Loop images are cleared first and then set from each image node in turn, so the last
            // image node's list wins, and a page without one leaves none.
            mPresenter.setLoopImages(null);
            if (mResponse != null) {
                List<PageNodeResponse> pageNodeResponseList = mResponse.getPageTabNodes();
                if ((pageNodeResponseList != null) && (!pageNodeResponseList.isEmpty())) {
                    for (PageNodeResponse response : pageNodeResponseList) {
                        Object nodeType = response.getNodeType();
                        if (nodeType instanceof String) {
                            String nodeTypeStr = (String) nodeType;
                            if (nodeTypeStr.equalsIgnoreCase("image")) {
                                mPresenter.setLoopImages(response.getLoopImages());
                            }

                        }
                    }
                }
            }
            // Started from mContext, so this must not run after release.
            mContext.startActivity(intent);
        }
    };

    class customTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On touch down and move, the list is asked not to steal the gesture, and
                    // returning false lets the view's own handling continue.
                    mParent.requestDisallowInterceptTouchEvent(true);
                    return false;
                case MotionEvent.ACTION_UP:
                    // On lift the list may intercept again; this case and any unlisted action
                    // return true, consuming the event.
                    mParent.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mParent.requestDisallowInterceptTouchEvent(true);
                    return false;
            }
            return true;
        }
    }

    /**
     * Image DownloadTask error response listener.
     *
     * @param error Error while downloading image
     */
    public void onErrorResponse(VolleyError error) {
        synchronized (PageTabAdapter.this) {
            Log.e(Constants.LOG_TAG, error.getMessage(), error.getCause());
            // Clearing the flag lets the next getView start a fresh download.
            isImageDownloading = false;
        }
    }

    /**
     * Image DownloadTask success response listener.
     *
     * @param imageContainer Downloaded image container.
     * @param isImmediate true if delivered immediately: with the bitmap from the loader's memory
     *                    cache, or with none while the image still loads (the later response
     *                    brings it)
     */
    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
        synchronized (PageTabAdapter.this) {
            // Volley reports first with isImmediate set and, on a memory-cache miss, no bitmap;
            // that call is ignored so the flag stays set. A later response without a bitmap still
            // clears the flag.
            if (!isImmediate || imageContainer.getBitmap() != null) {
                isImageDownloading = false;
                if (mViewHolder != null && mViewHolder.sMap != null && imageContainer.getBitmap() != null) {
                    mViewHolder.sMap.setImageBitmap(imageContainer.getBitmap());
                    mViewHolder.sZoomButton.setOnClickListener(mOnClickListener);
                    mViewHolder.sMap.setOnClickListener(mOnClickListener);
                    mViewHolder.sZoomButton.setVisibility(View.VISIBLE);
                    // From here on, the request URL is the key for cache lookups and for the
                    // magnifier.
                    mBitmapKey = imageContainer.getRequestUrl();
                }
            }
        }
    }

    /**
     * Releases the held resources.
     */
    public void release() {
        Log.v(Constants.LOG_TAG, "PageTabAdapter : release() START");
        // After this, getView cannot inflate a new row and a click cannot start an activity, so
        // this must be the last call on the adapter.
        mLayoutInflater = null;
        mContext = null;
        mOnClickListener = null;
        mPresenter = null;
        mResponse = null;
        Log.v(Constants.LOG_TAG, "PageTabAdapter : release() END");
    }
}
