/*
 * Opens each of two web screens from its landing tile and checks it as a small browser.
 * checkBrowser taps the tile with a down and an up touch, opens the started activity, and expects
 * its WebView to have loaded the named page from the feed server. The shadow WebView renders
 * nothing, so the test itself pushes history entries and reports finished pages to the screen's
 * WebViewClient. It then checks that back and forward enable according to that history, and that
 * the back, forward and refresh buttons each call goBack, goForward and reload once.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.open;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.sFeedServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnotra.androidhurricanesapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Plan & Prepare and Weather News, opened from their landing tiles: the configured page, back, forward, refresh. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Builds one event at time zero and point (0,0) with the given action and dispatches it to the
     * view.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static void checkBrowser(HurricanesLandingActivity landing, int tile, String page, int webViewId,
                                     int backId, int forwardId, int refreshId) throws Exception {
        // A down followed by an up makes a full tap for a touch listener, which performClick would
        // not reach.
        touch(landing.findViewById(tile), MotionEvent.ACTION_DOWN);
        touch(landing.findViewById(tile), MotionEvent.ACTION_UP);
        Activity screen = open(shadowOf(landing).getNextStartedActivity());
        WebView webView = (WebView) screen.findViewById(webViewId);
        ShadowWebView web = shadowOf(webView);
        View back = screen.findViewById(backId);
        View forward = screen.findViewById(forwardId);

        assertEquals(sFeedServer.getBaseUrl() + "/" + page, web.getLastLoadedUrl());
        // the shadow WebView loads nothing: the test plays the engine, keeping its history and
        // reporting each finished page to the screen's WebViewClient
        WebViewClient client = web.getWebViewClient();
        web.pushEntryToHistory(web.getLastLoadedUrl());
        client.onPageFinished(webView, web.getLastLoadedUrl());
        // With one history entry there is nothing to go back or forward to, so both buttons start
        // disabled.
        assertFalse(back.isEnabled());
        assertFalse(forward.isEnabled());

        // a link of the page opens inside the WebView, which then can go back
        String link = sFeedServer.getBaseUrl() + "/img/notification.png";
        // The link is offered to the client as the engine would offer it; the assertion shows the
        // client loads it into the same WebView rather than leaving the screen.
        client.shouldOverrideUrlLoading(webView, link);
        assertEquals(link, web.getLastLoadedUrl());
        web.pushEntryToHistory(link);
        client.onPageFinished(webView, link);
        assertTrue(back.isEnabled());
        back.performClick();
        // The shadow counts the call and moves its history back one entry, so the finished report
        // below names the first page.
        assertEquals(1, web.getGoBackInvocations());
        client.onPageFinished(webView, webView.getUrl());
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(1, web.getGoForwardInvocations());
        // After forward, the current history entry is the link again.
        assertEquals(link, webView.getUrl());
        screen.findViewById(refreshId).performClick();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void tilesOpenTheConfiguredPagesWithWorkingBrowserButtons() throws Exception {
        HurricanesLandingActivity landing = LandingStart.landing();
        // Both calls share one landing; each call takes the next activity start that its own tile
        // queued.
        checkBrowser(landing, R.id.plan_and_prepare, "plan-prepare.html", R.id.plan_n_prepare_web_layout,
                R.id.plan_prepare_browser_back_button, R.id.plan_prepare_browser_forward_button,
                R.id.plan_prepare_browser_refresh_button);
        checkBrowser(landing, R.id.news, "weather-news.html", R.id.weather_news_web_layout,
                R.id.weather_news_browser_back_button, R.id.weather_news_browser_forward_button,
                R.id.weather_news_browser_refresh_button);
    }
}
