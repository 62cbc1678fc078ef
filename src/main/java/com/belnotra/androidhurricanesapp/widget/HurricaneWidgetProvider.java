/*
 * Builds and refreshes the storm-list widget. onUpdate gives each widget id a layout whose list is
 * backed by HurricaneWidgetService, sets a click template that opens SplashActivity, and starts a
 * per-id Timer that asks for a list reload every 30 minutes. Update broadcasts also request a
 * reload before the base class dispatches them to onUpdate, and onDeleted cancels the removed ids'
 * timers. The timers live in a static map shared by all provider instances, while remoteViews
 * belongs to one instance and holds the layout built for the last id of its last onUpdate.
 */
package com.belnotra.androidhurricanesapp.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.view.SplashActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class HurricaneWidgetProvider extends  AppWidgetProvider{
    private String TAG = "HurricaneRemoteViewsFactory";

    private static final String ACTION_AUTO_UPDATE = "AUTO_UPDATE";
    private RemoteViews remoteViews;
    private long UPDATE_TIME_IN_MILI = 1800000;//30 mins
    // Each widget id's reload timer; the system makes a new provider for every broadcast, so it is static.
    private static final Map<Integer, Timer> sTimers = new HashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive() called with: " + "context = [" + context + "], intent = [" + intent + "]");
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // remoteViews is only set once onUpdate has run on this instance; until then nothing is
        // re-pushed. A missing id extra falls back to INVALID_APPWIDGET_ID.
        if (remoteViews != null){
            widgetManager.updateAppWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), remoteViews);
        }
        // getAction can be null for an explicit intent, hence the check before equals.
        if (intent.getAction() != null &&
                intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
            // Asks the host to call the factory's onDataSetChanged, which refetches the feed.
            widgetManager.notifyAppWidgetViewDataChanged(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), R.id.widget_list);
        }
        // The base class routes update and delete broadcasts to onUpdate and onDeleted, so those
        // run after the reload request above.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId: appWidgetIds){
            // First run after 1 ms, then every 1,800,000 ms (30 × 60 × 1000 = 30 minutes). Every
            // onUpdate call replaces the widget id's Timer, cancelling the one it had.
            Timer timer = new Timer();
            Timer previous = sTimers.put(widgetId, timer);
            if (previous != null) {
                previous.cancel();
            }
            timer.scheduleAtFixedRate(new ReloadTimerTask(context, appWidgetManager, widgetId), 1, UPDATE_TIME_IN_MILI);
            Intent intent = new Intent(context, HurricaneWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Setting the data to the intent's own URI form, which includes the widget id extra,
            // makes intents for different ids unequal under Intent.filterEquals; without it the
            // host would treat them as one and reuse a single factory for all widgets.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.outside_widget_layout);
            remoteViews.setTextViewText(R.id.no_active_hurricane_text, context.getResources().getString(R.string.widget_noactive_hurricanes));
            remoteViews.setRemoteAdapter(R.id.widget_list, intent);
            // The text view replaces the list whenever the factory reports zero rows.
            remoteViews.setEmptyView(R.id.widget_list, R.id.no_active_hurricane_text);

            Intent clickIntent = new Intent(context, SplashActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one PendingIntent
            // for SplashActivity; the per-row fill-in intents add the storm id.
            PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //This code is used when whole list is clickable
            remoteViews.setPendingIntentTemplate(R.id.widget_list, clickPendingIntent);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // A removed widget's reloads stop with it.
        for (int widgetId: appWidgetIds){
            Timer timer = sTimers.remove(widgetId);
            if (timer != null) {
                timer.cancel();
            }
        }
        super.onDeleted(context, appWidgetIds);
    }

    private class ReloadTimerTask extends TimerTask {
        private final Context context;
        private final int appWidgetId;
        AppWidgetManager appWidgetManager;
        ComponentName thisWidget;

        public ReloadTimerTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            thisWidget = new ComponentName(context, HurricaneWidgetProvider.class);
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
        }

        @Override
        public void run() {
            // Runs on the Timer's own thread and only posts a reload request; the fetch itself
            // happens later in the factory's onDataSetChanged.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list);
        }
    }

}
