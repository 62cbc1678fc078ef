/*
 * Supplies the rows of the home-screen storm list. On each data refresh it fetches the storm feed
 * over the network, parses it into a landing response and keeps its storm list, which getCount and
 * getViewAt then read. One factory serves the widget id taken from the intent the service passes
 * in. Each row shows the storm name and a one-character type label, and carries a fill-in intent
 * that the provider's click template completes.
 */
package com.belnotra.androidhurricanesapp.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.presenter.Network;
import com.belnotra.androidhurricanesapp.presenter.parser.JsonParser;
import com.belnotra.androidhurricanesapp.view.Constants;

import java.util.List;

@SuppressLint("NewApi")
class HurricaneRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context=null;
    /**
     * Last successfully parsed storm list; stays null until a fetch parses, and a failed parse
     * leaves the previous list in place.
     */
    private List<StormResponse> mStormResponses = null;
    private LandingResponse apiResponse = null;
    private JsonParser mJsonParser = null;
    private HurricanesConfiguration mHurricaneConfig;
    private int widgetID;

    public HurricaneRemoteViewsFactory(Context context, Intent intent)
    {

        this.context=context;
        mHurricaneConfig = HurricanesConfiguration.getInstance();
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
        widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        mJsonParser =  JsonParser.getInstance();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // The host calls this off the UI thread, so the blocking network call here is allowed;
        // rows are read only after it returns.
        String url = mHurricaneConfig.getmHurricanesApiUrl();
        String apiResponseString = Network.getResponseAsStringForWidgets(url);
        apiResponse = (LandingResponse)mJsonParser.parseJson(apiResponseString, Constants.Response_Landing);
        // A null parse result keeps the old mStormResponses, so the widget goes on showing the
        // last good list instead of emptying.
        if (apiResponse != null) {
            mStormResponses = apiResponse.getStormResponse();
        }
    }

    @Override
    public void onDestroy() {
        mJsonParser.release();
        mJsonParser = null;
    }

    @Override
    public int getCount() {
        // Zero rows lets the provider's empty view show the no-active-hurricanes text.
        return mStormResponses != null? mStormResponses.size() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteView = new RemoteViews(
                context.getPackageName(), R.layout.widget_layout_item);
        StormResponse stormResponse = null;
        if (mStormResponses != null) {
            stormResponse = mStormResponses.get(position);
        }
        remoteView.setTextViewText(R.id.title, stormResponse.getStormName());
        setStormTypeText(stormResponse, remoteView);

        // Only extras are set here; on click the host merges them into the provider's
        // pending-intent template, so the launched activity learns the widget was the source and
        // which storm was tapped.
        Intent fillInIntent=new Intent();
        fillInIntent.putExtra(Constants.Navigation_Source_Entry,Constants.Widget_Screen);
        if (stormResponse != null) fillInIntent.putExtra(Constants.STORMID,stormResponse.getId());
        remoteView.setOnClickFillInIntent(R.id.linear, fillInIntent);
        return remoteView;
    }

    private void setStormTypeText(StormResponse stormResponse, RemoteViews remoteView) {
        // Three types share the tropical storm's "t" label, and a type matching none of the
        // constants leaves the layout's own storm_type text. Matching ignores case, so a type
        // equal to CATEGORY_3_HURRICANE in any casing shows "3".
        boolean sharesTropicalStormLabel = (stormResponse.getStormType().equalsIgnoreCase(Constants.REMNANTS_OF)
                || stormResponse.getStormType().equalsIgnoreCase(Constants.POST_TROPICAL_CYCLONE)
                || stormResponse.getStormType().equalsIgnoreCase(Constants.TROPICAL_DEPRESSION));


        if (sharesTropicalStormLabel) {
            remoteView.setTextViewText(R.id.storm_type, "t");
        } else if (stormResponse.getStormType().equalsIgnoreCase(Constants.TROPICAL_STORM)) {
            remoteView.setTextViewText(R.id.storm_type, "t");
        } else if (stormResponse.getStormType().equalsIgnoreCase(Constants.CATEGORY_1_HURRICANE)) {
            remoteView.setTextViewText(R.id.storm_type, "1");
        } else if (stormResponse.getStormType().equalsIgnoreCase(Constants.CATEGORY_2_HURRICANE)) {
            remoteView.setTextViewText(R.id.storm_type, "2");
        } else if (stormResponse.getStormType().equalsIgnoreCase(Constants.CATEGORY_3_HURRICANE)) {
            remoteView.setTextViewText(R.id.storm_type, "3");
        } else if (stormResponse.getStormType().equalsIgnoreCase(Constants.CATEGORY_4_HURRICANE)) {
            remoteView.setTextViewText(R.id.storm_type, "4");
        } else if (stormResponse.getStormType().equalsIgnoreCase(Constants.CATEGORY_5_HURRICANE)) {
            remoteView.setTextViewText(R.id.storm_type, "5");
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null makes the host use its default loading view while rows are built.
        return(null);
    }

    @Override
    public int getViewTypeCount() {
        return(1);
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position in mStormResponses.
        return(position);
    }

    @Override
    public boolean hasStableIds() {
        return(true);
    }
}
