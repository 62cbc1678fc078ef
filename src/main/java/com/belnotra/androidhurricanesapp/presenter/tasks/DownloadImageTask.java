/*
 * Downloads each URL as a bitmap scaled down to fit the screen width and half its height, puts it
 * in the Presenter's bitmap cache under a key built from a prefix, and then passes the caller's
 * user data to the listener on the UI thread. Each URL is fetched twice: once to read only the
 * image size, then again to decode at the computed sample size. A counter given to the constructor
 * numbers the cache keys, and onCancelled uses the same prefix and counter to invalidate entries.
 */
package com.belnotra.androidhurricanesapp.presenter.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.DownloadImageTaskListener;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Boolean> {

    private DownloadImageTaskListener mDownloadImageTaskListener = null;
    private Object mUserData = null;
    private Activity mActivity = null;
    private String mCacheKeyPrefix = null;
    /**
     * -1 means every key is the bare prefix. Any other value is appended to the prefix and
     * advanced once per decoded image, so prefix "img" starting at 0 over three URLs gives img0,
     * img1 and img2.
     */
    private int mCacheKeyIncrementor = -1;

    public DownloadImageTask(Activity activity, DownloadImageTaskListener downloadImageTaskListener, Object userData, String cacheKeyPrefix, int cacheKeyIncrementor) {
        mDownloadImageTaskListener = downloadImageTaskListener;
        mUserData = userData;
        mActivity = activity;
        mCacheKeyPrefix = cacheKeyPrefix;
        mCacheKeyIncrementor = cacheKeyIncrementor;
    }

    @Override
    protected Boolean doInBackground(final String... urls) {
        Log.v("BelnoTra", "DownloadImageTask : doInBackground() START");

        Presenter presenter = Presenter.getInstance(mActivity);

        final int len = urls.length;
        for (int i = 0; i < len; i++) {
            final String url = urls[i];

            try {
                // Cancellation is checked between network steps. Returning early skips the
                // remaining URLs, and AsyncTask then runs onCancelled instead of onPostExecute.
                if (isCancelled()) return true;

                InputStream is = new URL(url).openStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, the decode fills only outWidth and outHeight and
                // returns no bitmap, so this stream is used up and a fresh one is opened for the
                // real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                is.close();

                if (isCancelled()) return true;

                final int height = options.outHeight;
                final int width = options.outWidth;
                int inSampleSize = 1;

                DisplayMetrics dm = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                // Example: a 1080x1920 screen gives bounds of 1080 wide and 960 high. A 2000x1500
                // image gives round(1500/960)=2 and round(2000/1080)=2, so every second pixel is
                // kept. The smaller ratio is used, so the result can still exceed one bound.
                if (height > (dm.heightPixels/2) || width > dm.widthPixels) {
                    final int heightRatio = Math.round(height / (float) (dm.heightPixels/2));
                    final int widthRatio = Math.round(width / (float) dm.widthPixels);

                    inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                }

                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;

                if (isCancelled()) return true;

                is = new URL(url).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

                String currentCacheKey = mCacheKeyPrefix;
                if (mCacheKeyIncrementor != -1) {
                    currentCacheKey = currentCacheKey + mCacheKeyIncrementor;
                    mCacheKeyIncrementor ++;
                }

                is.close();

                if (isCancelled()) {
                    if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
                    return true;
                }

                presenter.putBitmapIntoCache(currentCacheKey, bitmap);
                if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            } catch (final Exception e) {
                Log.e("BelnoTra", e.getMessage(), e);
            }
        }

        Log.v("BelnoTra", "DownloadImageTask : doInBackground() END");

        return true;
    }

    @Override
    protected void onPostExecute(final Boolean value) {
        if (mDownloadImageTaskListener != null) {
            mDownloadImageTaskListener.onImageDownloaded(mUserData);
        }
    }

    @Override
    protected void onCancelled() {
        Log.v("BelnoTra", "DownloadImageTask : onCancelled()");

        Presenter presenter = Presenter.getInstance(mActivity);

        if (presenter != null) {
            // Invalidates the keys from prefix+0 up to the prefix plus the counter's current
            // value, which has been advanced past the last key used. With the counter at -1 the
            // loop does not run.
            for (int i=0; i<=mCacheKeyIncrementor; i++) {
                presenter.invalidateBitmapIntoCache(mCacheKeyPrefix + i);
            }
        }
    }
}
