/*
 * Loads the home feed in the background, keeps at most its first three items and lists them, with
 * a spinner while loading and a back button to the more screen. fetchHeadlines runs the network
 * request on a worker thread, where updateResponse sets the subList field; a handler then runs the
 * UI step on the main thread, which stores subList in HurricanesConfiguration and reads it back
 * for the adapter. As subList lives in a field, an offline or empty fetch leaves the earlier
 * result, or null, in place.
 */
package com.belnotra.androidhurricanesapp.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.ContentManager;
import com.belnotra.androidhurricanesapp.model.DataFeed;
import com.belnotra.androidhurricanesapp.model.adapters.NewsItemListAdapter;
import com.belnotra.androidhurricanesapp.presenter.Network;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HeadlinesFragment extends Fragment {

    private View view;
    private List<DataFeed> subList;

    public static HeadlinesFragment newInstance() {
        Bundle args = new Bundle();
        HeadlinesFragment fragment = new HeadlinesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.headlines_layout, container, false);
        }

        // Runs on every onCreateView call, including when the cached view is reused.
        fetchHeadlines();

        view.findViewById(R.id.settings_back_button).setOnClickListener(v -> ((HurricanesLandingActivity) requireActivity()).moveToMoreFragment());

        return view;
    }

    private void fetchHeadlines() {
        view.findViewById(R.id.progress_circular).setVisibility(View.VISIBLE);
        // A new single-thread executor is created on every fetch; it is shut down once its task
        // has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        // Read on the main thread while attached; the task may run after the fragment detaches.
        Context context = requireContext();
        // Without a network connection no request is made and subList keeps its previous value.
        executor.execute(() -> {
            //Background work here
            if (Network.isNetworkAvailable(context))
                updateResponse(Network.getResponseAsString(ContentManager.getInstance().getUrl(), ContentManager.FeedRefreshType.NORMALREFRESH.ordinal()));

            // Posted after the background work is done, so the main-thread step sees the subList
            // value updateResponse set.
            handler.post(() -> {
                //UI Thread work here
                try {
                    // A null or empty list hides the whole headlines section instead of showing an
                    // empty list.
                    HurricanesConfiguration.getInstance().setWeatherForecastData(subList);
                    List<DataFeed> weatherForecastData = HurricanesConfiguration.getInstance().getWeatherForecastData();
                    if (weatherForecastData != null && weatherForecastData.size() > 0) {
                        // requireActivity throws if the fragment has detached by the time this
                        // runs; the catch below prints the exception, and the spinner then stays
                        // visible.
                        NewsItemListAdapter newsItemListAdapter = new NewsItemListAdapter(requireActivity(), weatherForecastData);
                        RecyclerView recyclerView = view.findViewById(R.id.weather_headlines_list);
                        recyclerView.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.weather_headlines_list_layout).setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(newsItemListAdapter);
                    } else {
                        view.findViewById(R.id.weather_headlines_list_layout).setVisibility(View.GONE);
                    }
                    view.findViewById(R.id.progress_circular).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
        // shutdown only stops new tasks; the task already submitted still runs, and then the
        // thread ends.
        executor.shutdown();
    }

    private void updateResponse(String response) {
        List<DataFeed> asyncFeed = ContentManager.getInstance().setServerContent(response).getHomePageItems();

        // Null or empty content returns early, keeping the previous subList.
        if (asyncFeed == null || asyncFeed.size() == 0) {
            return; //async has returned with bad data
        }

        // subList gives a view backed by the feed list, e.g. five items give the first three and
        // two items give the whole list.
        if(asyncFeed.size() > 3){
            subList = asyncFeed.subList(0, 3);
        } else {
            subList = asyncFeed;
        }
    }
}
