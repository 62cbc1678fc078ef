/*
 * Binds one storm tab, a list of storm nodes, into a single list row showing a map image, a zoom
 * button and a web view. getView walks the nodes. An image node takes its bitmap from the
 * presenter's disk cache under mBitmapKey, or else shows a loading drawable and asks the presenter
 * for a Volley download, which onResponse or onErrorResponse completes. A text node has its UTC
 * times converted to local time and is loaded as styled HTML. isImageDownloading, touched only
 * under the adapter's monitor, keeps getView from starting a second request while one is pending.
 */
package com.belnotra.androidhurricanesapp.model.adapters.storms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.belnotra.androidhurricanesapp.model.response.StormNodes;
import com.belnotra.androidhurricanesapp.model.response.StormTabs;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.DownloadImageTaskListener;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.MagnifierActivity;

import java.util.List;

/**
 * Storm Adapter is used to display Selected storm page list details.
 */
@SuppressLint("SetJavaScriptEnabled")
public class StormsTabAdapter extends BaseAdapter implements DownloadImageTaskListener, ImageLoader.ImageListener {

    private LayoutInflater mLayoutInflater = null;

    private Context mContext = null;

    private Presenter mPresenter = null;

    private StormTabs mStormTabResponse = null;

    /**
     * Cache key of the map bitmap: set by setResponse, replaced by the request URL once a Volley
     * response carries a bitmap, and handed to MagnifierActivity on click.
     */
    private String mBitmapKey = null;

    /**
     * Pending-download flag, guarded by synchronizing on this adapter in getView and in all three
     * download callbacks.
     */
    private boolean isImageDownloading = false;

    private Activity mActivity = null;

    /**
     * Holder bound by the latest getView call; onResponse paints the downloaded bitmap into it.
     */
    private ViewHolder mViewHolder = null;


    /**
     * Width limit for downloaded bitmaps, set to the full screen width.
     */
    private int mReqWidth=0;


    /**
     * Height limit for downloaded bitmaps, set to half the screen height, e.g. 1280 pixels high
     * gives 640.
     */
    private int mReqHeight=0;

    /**
     * List item view holder
     * Holds imageview, webview and imageButton
     */
    private static class ViewHolder {
        private ImageView sMap;
        private WebView sWebView;
        private ImageButton sZoomButton;
    }

    /**
     * Downloaded successful user data
     * Holds mapimage view and zoom button
     */
    private class UserData {
        private View mMap;
        /**
         * Views carried in the payload that onImageDownloaded casts back to this class.
         */
        private View mZoomButton;
    }

    /**
     * Constructor initialize Presenter instance.
     *
     * @param context Application context.
     * @param activity Activity
     */
    public  StormsTabAdapter(Context context, Activity activity) {
        Log.v("BelnoTra", "StormsTabAdapter : Constructor() START");

        mContext = context;
        // The context must not be null, since the inflater and the presenter are both obtained
        // from it.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPresenter = Presenter.getInstance(mContext);
        mActivity = activity;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen metrics are sampled once, so the request size stays fixed even if the display
        // changes later.
        mReqHeight = displaymetrics.heightPixels/2;
        mReqWidth = displaymetrics.widthPixels;
    }

    /**
     * Set Stormstab response object.
     * @param response StormTabs
     * @param key BitmapKey
     */
    public void setResponse(StormTabs response, String key){
        mStormTabResponse = response;
        mBitmapKey = key;
    }
    /**
     * Get list item count.
     *
     * @return int Get list item count.
     */
    @Override
    public int getCount() {
        Log.v("BelnoTra", "StormsTabAdapter : getCount() START");

        // The whole storm tab is drawn as a single row.
        return 1;
    }

    /**
     * Get the storm tab response shown by this adapter.
     *
     * @param position Get the view item position in the list view
     */
    @Override
    public Object getItem(int position) {
        // The position is ignored because there is only one row.
        return mStormTabResponse;
    }

    /**
     * Get list item id.
     *
     * @param position List item position
     * @return long List item id
     */
    @Override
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
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("BelnoTra", "StormsTabAdapter : getView() START");
        if (null == convertView) {
            Log.v("BelnoTra", "StormsTabAdapter : convert view is null, so inflating it");

            mViewHolder = new ViewHolder();
            // Inflated without a root, so the XML layout params of the root view are dropped.
            LinearLayout linearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.hurricane_watch_item_layout, null);
            mViewHolder.sMap = linearLayout.findViewById(R.id.hurricane_tab_map);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = displaymetrics.widthPixels;
            // Integer math, multiplying first: for a 720-pixel width and a ratio of, say, 3 over
            // 4, this is 2160 / 4 = 540.
            int mapHeight = (screenWidth*Constants.MAP_HEIGHT_RATIO)/Constants.MAP_WIDTH_RATIO;
            RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(screenWidth, mapHeight);
            Log.v("BelnoTra", "StromsTabAdapter set map width = " + screenWidth + " , height = " + mapHeight);
            mViewHolder.sMap.setLayoutParams(mapParams);
            mViewHolder.sWebView = linearLayout.findViewById(R.id.hurricane_tab_web_view);
            HurricaneUtility.setLayerType(mViewHolder.sWebView);
            mViewHolder.sZoomButton = linearLayout.findViewById(R.id.hurricane_tab_magnifier_button);
            // The holder rides on the view's tag so recycled rows reuse their looked-up children.
            linearLayout.setTag(mViewHolder);
            convertView = linearLayout;
        } else {
            Log.v("BelnoTra", "StormsTabAdapter : convert view is available, so reusing it");

            // A reused row: mViewHolder switches to its holder, which the asynchronous onResponse
            // will then draw into.
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        if (mStormTabResponse != null) {
            Log.v("BelnoTra", "StromsTabAdapter : response is available");
            List<StormNodes> stormsTabNodeList = mStormTabResponse.getStormNodes();
            if ((stormsTabNodeList != null) && (!stormsTabNodeList.isEmpty())) {
                // Nodes are applied in order, and image and text nodes switch the web view off and
                // on, so the last node type decides whether it shows.
                for (StormNodes response : stormsTabNodeList) {
                    Object nodeType = response.getStormNodeType();
                    // Only string node types are handled, and they are compared without regard to
                    // case.
                    if (nodeType instanceof String) {
                        String nodeTypeStr = (String) nodeType;
                        if (nodeTypeStr.equalsIgnoreCase("image")) {
                            // Uses the same monitor as the callbacks, so checking and setting the
                            // flag cannot interleave with a callback clearing it.
                            synchronized (StormsTabAdapter.this) {
                                // A pending download leaves the row untouched, with its loading
                                // drawable still in place.
                                if (!isImageDownloading) {
                                    DiskCache.CacheData data = mPresenter.getBitmapFromCache(mBitmapKey);
                                    if (
                                            data != null && data.mBitmap != null && data.isValid) {
                                        mViewHolder.sMap.setImageBitmap(data.mBitmap);
                                        mViewHolder.sZoomButton.setVisibility(View.VISIBLE);
                                        mViewHolder.sZoomButton.setOnClickListener(mOnClickListener);
                                        mViewHolder.sMap.setOnClickListener(mOnClickListener);
                                    } else {
                                        // The loading state disables both click targets and hides
                                        // the zoom button until a real bitmap arrives.
                                        mViewHolder.sMap.setImageResource(R.drawable.loading);
                                        mViewHolder.sZoomButton.setOnClickListener(null);
                                        mViewHolder.sMap.setOnClickListener(null);
                                        mViewHolder.sZoomButton.setVisibility(View.GONE);
                                        // Requests this node's source URL, with the adapter as
                                        // listener for the result.
                                        String[] urls = new String[]{response.getStormNodeSrc()};
                                        // Set first: a bitmap already in the loader's memory cache is handed over within this call.
                                        isImageDownloading = true;
                                        mPresenter.downloadImageBitmapThroughVolley(urls, StormsTabAdapter.this,mReqWidth,mReqHeight);
                                    }
                                    // The map view's id is set to the row position, always 0 here.
                                    mViewHolder.sMap.setId(position);
                                    mViewHolder.sWebView.setVisibility(View.GONE);

                                }
                            }
                        } else if (nodeTypeStr.equalsIgnoreCase("text")) {
                            mViewHolder.sWebView.setVisibility(View.VISIBLE);
                            String htmlStylingcss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"HTMLstyling.css\" />";
                            // UTC times in the node text are converted to local time before the
                            // stylesheet link is prepended.
                            String text = htmlStylingcss + HurricaneUtility.UTCtoLocalTimeZone(response.getStormNodeText());
                            mViewHolder.sWebView.getSettings().setJavaScriptEnabled(true);
                            // Assets are the base URL, so the relative HTMLstyling.css link loads
                            // from the app's asset folder.
                            mViewHolder.sWebView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", null);
                        }
                    }

                }
            }
        }
        Log.v("BelnoTra", "StormsTabAdapter : getView() END");
        return convertView;
    }

    /**
     * Update adapter with modified StormTabs response object.
     * @param response StormTabs
     */
    public void updateAdapter(StormTabs response) {
        Log.v("BelnoTra", "StormsTabAdapter : update() START");

        // Replaces only the data; the bitmap key is kept, and the caller must refresh the list for
        // it to show.
        mStormTabResponse = response;
        Log.v("BelnoTra", "StormsTabAdapter : update() END");
    }

    /**
     * Downloaded Successful object.
     * @param object UserData
     */
    @Override
    public void onImageDownloaded(Object object) {
        Log.v("BelnoTra", "StormsTabAdapter : onImageDownloaded() START");
        synchronized (StormsTabAdapter.this) {
            ImageView sMap = (ImageView) ((UserData) object).mMap;
            // The argument must be a UserData; its map and zoom views receive the cached bitmap.
            ImageButton zoomBtn = (ImageButton) ((UserData) object).mZoomButton;

            // A null presenter, as after release, yields no bitmap, and the flag is still cleared
            // below.
            DiskCache.CacheData cachedData = mPresenter != null ? mPresenter.getBitmapFromCache(mBitmapKey) : null;
            Bitmap bitmap = cachedData != null ? cachedData.mBitmap : null;
            if (bitmap != null && sMap != null && zoomBtn != null) {
                sMap.setImageBitmap(bitmap);
                zoomBtn.setVisibility(View.VISIBLE);
                sMap.setOnClickListener(mOnClickListener);
            }
            // Cleared whether or not a bitmap was shown, so the next getView may try again.
            isImageDownloading = false;
        }

        Log.v("BelnoTra", "StormsTabAdapter : onImageDownloaded() END");
    }

    /**
     * OnClick Listener for the ImageViewButton used to show animation of the MagnifierActivity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v("BelnoTra", "StormsTabAdapter : OnClickListener() START");
            // Analytics is sent only when a tracker exists, and the magnifier opens regardless.
            if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                HurricanesConfiguration.getInstance().getGaTracker().logEvent("Maps","Zoomed",null,0L);
            }
            Log.v("BelnoTra", "Analytics sendEvent : eventCategory = Maps , eventAction = Zoomed");

            Intent intent = new Intent(mContext, MagnifierActivity.class);
            intent.putExtra("BitmapKey", mBitmapKey);
            // Loop images are always cleared, so the magnifier shows only the single bitmap under
            // mBitmapKey.
            mPresenter.setLoopImages(null);
            // Launches from mContext, which release sets to null.
            mContext.startActivity(intent);
            Log.v("BelnoTra", "StormsTabAdapter : OnClickListener() END");
        }
    };

    /**
     * DownloadTask error response listener.
     *
     * @param error Error while downloading image
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        synchronized (StormsTabAdapter.this) {
            Log.e("BelnoTra", error.getMessage(), error.getCause());
            // A failed download clears the flag so the next getView can request again.
            isImageDownloading = false;
        }
    }

    /**
     * DownloadTask Success response listener.
     *
     * @param imageContainer Downloaded image container.
     * @param isImmediate true if delivered immediately: with the bitmap from the loader's memory
     *                    cache, or with none while the image still loads (the later response
     *                    brings it)
     */
    @Override
    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
        synchronized (StormsTabAdapter.this) {
            // The first immediate callback carries no bitmap unless the loader's memory cache has
            // it, and is skipped; any non-immediate reply clears the flag, with or without a
            // bitmap.
            if (!isImmediate || imageContainer.getBitmap() != null) {
                isImageDownloading = false;
                if (mViewHolder!= null && mViewHolder.sMap != null && imageContainer.getBitmap() != null) {
                    mViewHolder.sMap.setImageBitmap(imageContainer.getBitmap());
                    mViewHolder.sZoomButton.setOnClickListener(mOnClickListener);
                    mViewHolder.sMap.setOnClickListener(mOnClickListener);
                    mViewHolder.sZoomButton.setVisibility(View.VISIBLE);
                    // The request URL becomes the key used for later cache lookups and by the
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
        Log.v("BelnoTra", "StormsTabAdapter : release() START");
        // Dropping these ends the adapter's use: new rows cannot be inflated and clicks cannot
        // launch the magnifier.
        mLayoutInflater = null;
        mContext = null;
        mOnClickListener = null;
        mPresenter = null;
        mStormTabResponse = null;
        Log.v("BelnoTra", "StormsTabAdapter : release() END");
    }
}
