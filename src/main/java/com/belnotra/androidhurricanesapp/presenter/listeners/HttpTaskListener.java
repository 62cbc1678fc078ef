package com.belnotra.androidhurricanesapp.presenter.listeners;

/**
 * Receives HttpTask's parsed result on the main thread; null when the fetch or the parse failed.
 */
public interface HttpTaskListener {
    void onResponse(Object response);
}
