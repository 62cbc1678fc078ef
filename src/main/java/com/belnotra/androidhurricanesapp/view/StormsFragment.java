/*
 * Lists the storms from the presenter's latest landing response in a RecyclerView, putting first
 * those whose priority list holds the station's call letters. onCreateView inflates the layout
 * once, keeps it, and passes the presenter's stored response to onLandingResponse. That method can
 * be called again with newer responses to redraw the header and then either the no-storms message
 * or the list.
 */
package com.belnotra.androidhurricanesapp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.adapters.StormItemListAdapter;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this as Storms Fragment, which lists the current storms.
 */
public class StormsFragment extends Fragment {

    private View view;
    private Presenter mPresenter = null;
    /**
     * Each of these is hidden at the start of every onLandingResponse call.
     */
    private List<RelativeLayout> mStormViews = new ArrayList<>();
    /**
     * The list in this fragment's view.
     */
    public RecyclerView stormRecyclerView;
    private List<StormResponse> stormResponses;

    public static StormsFragment newInstance() {
        Bundle args = new Bundle();
        StormsFragment fragment = new StormsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in a field and returned again by later onCreateView calls.
        if (view == null) {
            view = inflater.inflate(R.layout.storms_layout, container, false);
        }

        mPresenter = Presenter.getInstance(requireActivity());
        stormRecyclerView = view.findViewById(R.id.stormRecyclerView);

        // May be null; then onLandingResponse leaves the layout as inflated.
        LandingResponse landingResponse = mPresenter.getLandingResponse();
        onLandingResponse(landingResponse);

        return view;
    }

    /**
     * Method to display landing response
     *
     * @param landingResponse receives landingResponse.
     */

    public void onLandingResponse(LandingResponse landingResponse) {

        for (RelativeLayout storm : mStormViews) {
            storm.setVisibility(View.GONE);
        }

        if (landingResponse != null) {

            stormResponses = landingResponse.getStormResponse();
            stormResponses = sortStormResponse(stormResponses);

            // Header and divider show whenever a response exists, even with no storms.
            TextView textView = view.findViewById(R.id.storm_count_text);

            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(R.string.currently));

            view.findViewById(R.id.count_text_divider).setVisibility(View.VISIBLE);

            // A null list from the response or from a failed sort shows the no-storms message.
            if (stormResponses == null || stormResponses.isEmpty()) {
                view.findViewById(R.id.no_storms_text).setVisibility(View.VISIBLE);
                // An earlier response's list goes away with its storms.
                stormRecyclerView.setVisibility(View.GONE);
                view.findViewById(R.id.weather_storm_list_layout).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.no_storms_text).setVisibility(View.GONE);
                // A new adapter is built for each response, replacing the earlier list.
                StormItemListAdapter stormItemListAdapter = new StormItemListAdapter(requireActivity(), stormResponses);
                stormRecyclerView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.weather_storm_list_layout).setVisibility(View.VISIBLE);
                stormRecyclerView.setAdapter(stormItemListAdapter);
            }
        }
    }

    /**
     * Move Priority Storm Response item at top of the list
     */
    private List<StormResponse> sortStormResponse(List<StormResponse> stormResponses) {
        // Stable split: storms keep their order within each group. Example: A (priority has the
        // station), B (none), C (has it) gives A, C, B.
        List<StormResponse> otherStormResponse = new ArrayList<>();
        List<StormResponse> updatedStormResponse = new ArrayList<>();

        try {
            for (StormResponse stormResponse : stormResponses) {
                // Presenter's landing response is only read when a storm has a non-empty priority
                // list.
                if (stormResponse.getPriority() != null
                        && stormResponse.getPriority().size() > 0
                        && stormResponse.getPriority().contains(mPresenter.getLandingResponse().getStationCallLetters())
                ) {
                    updatedStormResponse.add(stormResponse);

                } else otherStormResponse.add(stormResponse);

            }
            if (otherStormResponse.size() > 0) updatedStormResponse.addAll(otherStormResponse);

        } catch (Exception exception) {
            exception.printStackTrace();
            // Any exception returns the field, which holds the unsorted list from the response, or
            // null if the response had none.
            return this.stormResponses;
        }

        return updatedStormResponse;
    }
}
