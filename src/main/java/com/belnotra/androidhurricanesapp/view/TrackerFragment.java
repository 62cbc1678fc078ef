/*
 * Behaves as RadarFragment; newInstance only attaches an empty argument bundle to the new
 * fragment.
 */
package com.belnotra.androidhurricanesapp.view;

import android.os.Bundle;

public class TrackerFragment extends RadarFragment {

    public static TrackerFragment newInstance() {
        Bundle args = new Bundle();
        TrackerFragment fragment = new TrackerFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
