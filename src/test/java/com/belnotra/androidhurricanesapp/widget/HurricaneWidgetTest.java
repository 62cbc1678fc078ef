/*
 * Exercises the home-screen widget without a real launcher. Robolectric's AppWidgetManager shadow
 * creates the widget, and the test resolves the list service through the package manager and
 * builds its RemoteViewsFactory. The Host adapter then plays the widget host, applying each
 * factory row into the widget's ListView. The tests read row texts, click rows and follow the
 * launch intent through the landing screen, and check the empty view when the feed has no storms.
 * They also count java.util.Timer threads to see that repeated updates keep one reload timer and
 * that deleting the widget ends it.
 */
package com.belnotra.androidhurricanesapp.widget;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.serve;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.TestHurricanesApplication;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.belnotra.androidhurricanesapp.view.LandingStart;
import com.belnotra.androidhurricanesapp.view.SoftLandingActivity;
import com.belnotra.androidhurricanesapp.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Set;
import java.util.stream.Collectors;

/** The home-screen widget, updated as the widget host does, its rows read back by applying their RemoteViews. */
@RunWith(RobolectricTestRunner.class)
public class HurricaneWidgetTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The host's side of the list: the rows the widget's factory gives, applied into the provider's list. */
    private static class Host extends BaseAdapter {
        /**
         * The widget's own factory; every count, id and row view comes from it.
         */
        final RemoteViewsService.RemoteViewsFactory mFactory;
        final ListView mList;

        /**
         * Follows the host's order: the factory is created and loaded before the list asks for
         * counts. The list is then measured and laid out at 600 by 800 so that it creates child
         * views, which text() and the item clicks read; without that layout getChildAt would
         * return null.
         */
        Host(ListView list, RemoteViewsService.RemoteViewsFactory factory) throws Exception {
            mList = list;
            mFactory = factory;
            factory.onCreate();
            factory.onDataSetChanged();
            list.setAdapter(this);
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 800);
        }

        @Override public int getCount() { return mFactory.getCount(); }
        /**
         * No item object is needed, because each row is built from the factory's RemoteViews.
         */
        @Override public Object getItem(int position) { return null; }
        @Override public long getItemId(int position) { return mFactory.getItemId(position); }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemoteViews row = mFactory.getViewAt(position);
            try {
                // the host marks each row as a collection item before applying it (RemoteViewsAdapter)
                RemoteViews.class.getDeclaredMethod("addFlags", int.class).invoke(row,
                        RemoteViews.class.getDeclaredField("FLAG_WIDGET_IS_COLLECTION_CHILD").getInt(null));
            } catch (ReflectiveOperationException e) {
                // getView cannot throw checked exceptions, so a reflection failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            // Applying inflates the row into a real view tree under the list, so its TextViews can
            // be read back.
            return row.apply(parent.getContext(), parent);
        }

        /**
         * Reads a laid-out child by index; the list is never scrolled, so child index and adapter
         * position coincide.
         */
        String text(int position, int id) {
            return ((TextView) mList.getChildAt(position).findViewById(id)).getText().toString();
        }
    }

    /** Adds a widget (the provider's onUpdate) and binds its list to the factory of the service its adapter names. */
    private Host addWidget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
        // The returned id is needed both to find the widget's view and to go into the service
        // intent.
        int id = widgets.createWidget(HurricaneWidgetProvider.class, R.layout.outside_widget_layout);
        View widget = widgets.getViewFor(id);
        Intent service = new Intent(mApp, HurricaneWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Resolving through the package manager checks the manifest declaration, so the test fails
        // if the service lacks the BIND_REMOTEVIEWS permission.
        ServiceInfo info = mApp.getPackageManager().resolveService(service, 0).serviceInfo;
        assertEquals("android.permission.BIND_REMOTEVIEWS", info.permission);
        // setupService creates the service, and onGetViewFactory gets the same intent, carrying
        // the widget id, that the host would send.
        return new Host((ListView) widget.findViewById(R.id.widget_list),
                Robolectric.setupService(HurricaneWidgetService.class).onGetViewFactory(service));
    }

    @Test
    public void listsTheFeedsStormsAndARowOpensThatStormsPage() throws Exception {
        Host host = addWidget();

        // Three children, one for each storm in the served feed.
        assertEquals(3, host.mList.getChildCount());
        assertEquals("Hurricane Ana", host.text(0, R.id.title));
        // The hurricane's row shows the category "3" and the tropical storms' rows show "t".
        assertEquals("3", host.text(0, R.id.storm_type));
        assertEquals("Tropical Storm Bill", host.text(1, R.id.title));
        assertEquals("t", host.text(1, R.id.storm_type));
        assertEquals("t", host.text(2, R.id.storm_type));

        host.mList.performItemClick(host.mList.getChildAt(0), 0, 0);
        // The row's launch lands in the application's queue of started activities, not in an
        // activity's queue.
        Intent launch = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("from-widget-app", launch.getStringExtra("source-of-navigation"));
        assertEquals("al052026", launch.getStringExtra("stormId"));
        // The splash-bound intent is handed to the landing helper, and the landing is expected to
        // start the storm page with the same id under the key StormId.
        HurricanesLandingActivity landing = LandingStart.landing(launch);
        Intent page = shadowOf(landing).getNextStartedActivity();
        assertEquals("com.belnotra.androidhurricanesapp.view.HurricanesPageActivity", page.getComponent().getClassName());
        assertEquals("al052026", page.getStringExtra("StormId"));
        assertEquals("Storms", page.getStringExtra("PageName"));

        // the landing feed's HttpTask released the shared parser; the widget's own one still parses
        host.mFactory.onDataSetChanged();
        assertEquals(3, host.mFactory.getCount());
        // Releases the factory, as the host does when the list is no longer shown.
        host.mFactory.onDestroy();
    }

    @Test
    public void noStormsShowsTheEmptyText() throws Exception {
        // An empty stormResponse array gives the factory no rows.
        serve("landing.json", "{\"stormResponse\": []}");
        Host host = addWidget();

        assertEquals(0, host.mFactory.getCount());
        View empty = host.mList.getEmptyView();
        // The empty view must be the no-active text that sits in the list's parent layout, not
        // some other view.
        assertSame(((View) host.mList.getParent()).findViewById(R.id.no_active_hurricane_text), empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(mApp.getString(R.string.widget_noactive_hurricanes), ((TextView) empty).getText().toString());
    }

    @Test
    public void rowOfAStormGoneFromTheFeedOpensTheSoftLanding() throws Exception {
        Host host = addWidget();
        // The feed is read after the widget has loaded, so the rows still hold al052026 while the
        // feed now served names al152026 in its place.
        String feed = TestHurricanesApplication.read(TestHurricanesApplication.sFeedServer.getBaseUrl() + "/landing.json");
        serve("landing.json", feed.replace("al052026", "al152026"));

        host.mList.performItemClick(host.mList.getChildAt(0), 0, 0);
        HurricanesLandingActivity landing = LandingStart.landing(shadowOf(mApp).getNextStartedActivity());
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(SoftLandingActivity.class.getName(), next.getComponent().getClassName());
        // The storm missing from the feed sends the landing to the soft landing in mode 1.
        assertEquals(1, next.getIntExtra("SoftLandingMode", 0));
    }

    @Test
    public void repeatedUpdatesKeepOneReloadTimerThatStopsWhenTheWidgetIsRemoved() throws Exception {
        // Timer threads already alive are taken as a baseline and left out of both counts below.
        Set<Thread> earlier = timerThreads();
        int id = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(HurricaneWidgetProvider.class, R.layout.outside_widget_layout);
        // the system hands each broadcast to a new provider
        for (int i = 0; i < 3; i++) {
            // Three update broadcasts, each to a fresh provider, so one timer shows that the timer
            // is kept outside any single provider object.
            new HurricaneWidgetProvider().onReceive(mApp, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        }
        // Exactly one new Timer thread must appear; the condition is polled because the timer may
        // start after onReceive returns.
        waitFor(() -> timerThreads().stream().filter(t -> !earlier.contains(t)).count() == 1);
        new HurricaneWidgetProvider().onReceive(mApp, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // Deleting the widget must end that thread: the wait finishes once no thread outside the
        // baseline remains.
        waitFor(() -> earlier.containsAll(timerThreads()));
    }

    /** The live threads of java.util.Timer. */
    private static Set<Thread> timerThreads() {
        // Matches java.util.Timer's default thread names, "Timer-" followed by a number; a timer
        // given its own name would not be counted.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }
}
