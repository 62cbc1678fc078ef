package com.belnotra.androidhurricanesapp.model.diskcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps bitmaps as PNG files in the app's cache folder, one file per key. A bitmap stays valid
 * from its put until invalidate(); stale files are still returned, marked not valid. Validity is
 * kept in memory only, so files left from an earlier run come back as stale.
 */
public class DiskCache {
    private static final String LOG_TAG = "BelnoTra";
    private static final String CACHE_FOLDER = "bitmaps";

    private File mCacheDir = null;
    private final Set<String> mValidKeys = new HashSet<>();

    /**
     * A cached bitmap and whether it was stored since the last invalidation.
     */
    public static class CacheData {
        public Bitmap mBitmap = null;
        public boolean isValid = false;
    }

    public DiskCache(Context context) {
        mCacheDir = new File(context.getCacheDir(), CACHE_FOLDER);
        mCacheDir.mkdirs();
    }

    /**
     * Null when nothing is stored under the key or the file cannot be decoded.
     */
    public synchronized CacheData get(String key) {
        File file = getFile(key);
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return null;
        }
        CacheData cacheData = new CacheData();
        cacheData.mBitmap = bitmap;
        cacheData.isValid = mValidKeys.contains(key);
        return cacheData;
    }

    /**
     * Writes the bitmap before returning, so the caller may recycle it afterwards.
     */
    public synchronized void put(String key, Bitmap bitmap) {
        File file = getFile(key);
        if (file == null) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            mValidKeys.add(key);
        } catch (Exception e) {
            Log.e(LOG_TAG, "DiskCache : put() failed for key = " + key, e);
        }
    }

    /**
     * Marks every stored bitmap stale.
     */
    public synchronized void invalidate() {
        mValidKeys.clear();
    }

    public synchronized void invalidate(String key) {
        mValidKeys.remove(key);
    }

    /**
     * Forgets validity and the folder; the instance is not used afterwards.
     */
    public synchronized void release() {
        mValidKeys.clear();
        mCacheDir = null;
    }

    private File getFile(String key) {
        if (mCacheDir == null) {
            return null;
        }
        try {
            return new File(mCacheDir, URLEncoder.encode(key, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
