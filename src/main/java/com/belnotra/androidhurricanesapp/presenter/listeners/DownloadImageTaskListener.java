package com.belnotra.androidhurricanesapp.presenter.listeners;

/**
 * Told by DownloadImageTask when its images are in the cache; gets back the task's user data.
 */
public interface DownloadImageTaskListener {
    void onImageDownloaded(Object userData);
}
