/*
 * Shows one tab of a page as a list and reports an analytics event when the tab comes into view.
 * onCreateView reads the page name, tab index, storm id, refresh flag and tab text from the
 * fragment arguments. It then picks an adapter by page name and fills it with the response the
 * Presenter returns for that page or storm and tab. onNewIntentFragment reloads that same adapter
 * from the Presenter when an intent asks for a refresh. onStart and onResume share the
 * isSendScreen flag so that each return to the foreground logs the tab event at most once.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.adapters.page.PageTabAdapter;
import com.belnotra.androidhurricanesapp.model.adapters.storms.StormsTabAdapter;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

/**
 * <h>HurricanesPageTabFragment</h>
 * <p>
 * The HurricanesPageTabFragment shows the content of a single page tab
 *
 */
public class HurricanesPageTabFragment extends Fragment {

    //---------------------------------------------------------------------------------------------
    // Local Attributes
    //---------------------------------------------------------------------------------------------
    private Presenter mPresenter                   = null;
    /**
     * Sentinel for a missing tab index; getInt falls back to it when the argument is absent, and
     * it blocks adapter creation.
     */
    private int  INVALID                           = -1;
    private String mName                           = null;
    /**
     * Overwritten in onCreateView by the argument value, which is null when the argument is
     * absent.
     */
    private String mCurrentStormId                 = "";
    private int mTabIndex                          = INVALID;
    private String mTabText                        = null;
    //adapters
    private StormsTabAdapter mStormsTabAdapter     = null;
    private PageTabAdapter mPageTabAdapter         = null;
    /**
     * Comes from the arguments; while true, helperLogAnalytics sends nothing for this fragment.
     */
    private boolean isRefresh                      = false;
    /**
     * Starts true so the first onStart logs; onStart clears it so the onResume that follows does
     * not log again, and onResume sets it back to true.
     */
    private boolean isSendScreen                   = true;
    //---------------------------------------------------------------------------------------------

    public HurricanesPageTabFragment() {
    }

    //---------------------------------------------------------------------------------------------
    // Overridden methods
    //---------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.page_tab_fragment, container,  false);
        Log.v(Constants.LOG_TAG,"HurricanesWatchTab : onCreate() START");
        // The Presenter is shared; the adapters and analytics below read their responses from it.
        mPresenter = Presenter.getInstance(getActivity());
        final ListView listView = rootView.findViewById(R.id.page_tab_listView);
         //---------------------------------------------------------------------------------------------
        // Obtain arguments passed to the fragment
        //---------------------------------------------------------------------------------------------
        Bundle arguments = getArguments();
        //tab index
        mTabIndex = arguments.getInt(Constants.INTENT_EXTRA_TAB_INDEX, INVALID);
        //currently selected stromid
        mCurrentStormId = arguments.getString(Constants.INTENT_EXTRA_ID);
        //page name
        mName = arguments.getString(Constants.INTENT_EXTRA_PAGE_ID);
        //refresh flag
        isRefresh =  arguments.getBoolean(Constants.INTENT_EXTRA_IS_REFRESH,false);
        //tab text
        mTabText = arguments.getString(Constants.INTENT_EXTRA_TAB_TEXT);
        Log.v(Constants.LOG_TAG,"HurricanesWatch : mName = "+mName+" , mCurrentStormId = "+mCurrentStormId);
         //---------------------------------------------------------------------------------------------
       
        if(mName !=null && mTabIndex != INVALID ) {
            // Tropics and watches/warnings pages share PageTabAdapter and match
            // case-insensitively. The response key joins name, underscore constant and index, so
            // tab 2 gives mName + UNDERSCORE + "2".
            if(mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_TROPICS) || mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_WATCHES_WARNINGS)){
                mPageTabAdapter =  new PageTabAdapter(getActivity(),getActivity());
                mPageTabAdapter.setResponse(mPresenter.getPageTabResponse(mName,mTabIndex),mName+Constants.UNDERSCORE+mTabIndex);
                if(mPageTabAdapter != null) {
                    listView.setAdapter(mPageTabAdapter);
                }
            }
            else if(!mCurrentStormId.isEmpty() && mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_STORMS) ) {
                mStormsTabAdapter = new StormsTabAdapter(getActivity(),getActivity());
                mStormsTabAdapter.setResponse(mPresenter.getStormTabResponse(mCurrentStormId, mTabIndex),mCurrentStormId+Constants.UNDERSCORE+mTabIndex);
                if(mStormsTabAdapter != null) {
                    listView.setAdapter(mStormsTabAdapter);
                }

            }
        }
        Log.v(Constants.LOG_TAG,"HurricanesWatchTab  : onCreate() END");
        return rootView;
    }


    @Override
    public void onStart(){
        super.onStart();
        // No event is logged while the Presenter reports the zoom-in activity as visible; the flag
        // then stays true, so onResume checks again.
        if(isSendScreen && !mPresenter.isZoomInActivityVisible()) {
            helperLogAnalytics();
            isSendScreen = false;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reached with the flag still true only when onResume follows a pause without a stop, or
        // when onStart skipped logging.
        if(isSendScreen && !mPresenter.isZoomInActivityVisible()) {
            helperLogAnalytics();
        }
        // Set unconditionally so the next resume logs unless a fresh onStart clears it first.
        isSendScreen = true;
    }

    /**
     * Only refreshes an adapter already created in onCreateView; it builds no new adapter and
     * changes no arguments. The same page or storm branch is chosen as at creation, and
     * notifyDataSetChanged redraws the list from the reloaded response.
     */
    public void onNewIntentFragment(Intent intent){

        boolean isrefresh = intent.getBooleanExtra(Constants.INTENT_EXTRA_IS_REFRESH,false);
        if(isrefresh) {
            if (mName != null && mTabIndex != INVALID) {
                if (mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_TROPICS) || mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_WATCHES_WARNINGS)) {
                    if (mPageTabAdapter != null) {
                        mPageTabAdapter.setResponse(mPresenter.getPageTabResponse(mName, mTabIndex), mName + Constants.UNDERSCORE + mTabIndex);
                        mPageTabAdapter.notifyDataSetChanged();
                    }
                } else if (!mCurrentStormId.isEmpty() && mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_STORMS)) {
                    if (mStormsTabAdapter != null) {
                        mStormsTabAdapter.setResponse(mPresenter.getStormTabResponse(mCurrentStormId, mTabIndex), mCurrentStormId + Constants.UNDERSCORE + mTabIndex);
                        mStormsTabAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
        // Clears the flag on the passed intent so that handing the same intent in again does not
        // reload a second time.
        intent.putExtra(Constants.INTENT_EXTRA_IS_REFRESH,false);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Each adapter is released and dropped, so a later onNewIntentFragment finds null and
        // skips the reload.
        if(mStormsTabAdapter != null){
            mStormsTabAdapter.release();
            mStormsTabAdapter = null;
        }
        if(mPageTabAdapter != null){
            mPageTabAdapter.release();
            mPageTabAdapter = null;
        }
       
    }
    //---------------------------------------------------------------------------------------------
    // Helper Functions
    //---------------------------------------------------------------------------------------------

    /**
     * Helper to log UA Analytics
     */
    private void helperLogAnalytics(){
        // A fragment created for a refresh logs nothing, so a reload does not count as another tab
        // view.
        if(!isRefresh) {

            String eventLabel = null;
            String eventCategory = null;
            if (mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_TROPICS)) {
                //tropics
                mPresenter.getTropicsResponse();
                eventCategory = Constants.ANALYTICS_TROPICS_PAGE;
            } else if (mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_WATCHES_WARNINGS)) {
                //ww
                mPresenter.getWatchesWarningResponse();
                eventCategory = Constants.ANALYTICS_WATCH_AND_WARNING_PAGE;
            } else if (mName.equalsIgnoreCase(Constants.INTENT_EXTRA_PAGE_STORMS)) {
                //storm center
                if (mPresenter.getStormResponse(mCurrentStormId) != null) {
                    eventLabel = mPresenter.getStormResponse(mCurrentStormId).getId();
                }
                eventCategory = Constants.ANALYTICS_STORM_CENTRE_PAGE;
            }
            //send event analytics
            if (eventCategory != null && mTabText != null) {
                String eventAction = Constants.ANALYTICS_EVENT_ACTION_FOR_TAB + mTabText;
                // With no tracker configured the event is only written to the log.
                if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                    HurricanesConfiguration.getInstance().getGaTracker().logEvent(eventCategory, eventAction, eventLabel, 0L);
                }
                Log.v(Constants.LOG_TAG, "Analytics sendEvent : eventCategory = " + eventCategory +
                                        " , eventAction = " + eventAction + " , eventLabel = " +eventLabel);
            }
        }
    }
    
    
    /**
     * Static Helper to create instance of fragment
     */
    public static HurricanesPageTabFragment newInstance(   )
    {
        // The bundle starts empty and callers add the keys read in onCreateView through
        // getArguments(); without them no adapter is created.
        Bundle args = new Bundle();
        HurricanesPageTabFragment fragment = new HurricanesPageTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
