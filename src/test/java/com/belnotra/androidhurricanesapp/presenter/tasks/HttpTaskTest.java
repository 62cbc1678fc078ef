/*
 * Each test starts its own FeedServer on a free port and calls fetch, which runs HttpTask the way
 * the Presenter does and returns what the listener got. The happy path walks the parsed
 * LandingResponse from storms through pages, notifications and the live stream. The failure test
 * serves a folder with only a truncated file and also aims at a port with no listener; every bad
 * case must yield null. tearDown stops the server after each test.
 */
package com.belnotra.androidhurricanesapp.presenter.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.model.response.Notification;
import com.belnotra.androidhurricanesapp.model.response.PageNodeResponse;
import com.belnotra.androidhurricanesapp.model.response.PageResponse;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.model.response.StormNodes;
import com.belnotra.androidhurricanesapp.presenter.listeners.HttpTaskListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import feedserver.FeedServer;

/**
 * HttpTask, as the Presenter runs it, fetches and parses the landing feed from the
 * feed-server stand-in; a missing document, an unreachable server and malformed JSON give null.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    /**
     * TemporaryFolder deletes the broken-feed folder after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * This is set by the test that starts a server; it stays null if the test fails before
     * starting one.
     */
    private FeedServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /** Runs HttpTask on url as the Presenter does; answers what its listener received. */
    private Object fetch(String url) throws Exception {
        // The sentinel tells a listener that was never called apart from one that was called with
        // null.
        final Object[] received = {"nothing delivered"};
        HttpTask task = new HttpTask(new HttpTaskListener() {
            @Override
            public void onResponse(Object response) {
                received[0] = response;
            }
        });
        task.execute(url);
        // get waits for the background part to finish, bounded at 20 seconds, but the listener
        // runs only when the main looper handles the posted result, so the idle call must come
        // after it.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return received[0];
    }

    @Test
    public void landingFeedIsParsed() throws Exception {
        // The no-argument constructor serves the default data folder.
        mServer = new FeedServer().start(0);
        String base = mServer.getBaseUrl();
        LandingResponse landing = (LandingResponse) fetch(base + "/landing.json");

        List<StormResponse> storms = landing.getStormResponse();
        assertEquals(3, storms.size());
        assertEquals("Hurricane Ana", storms.get(0).getStormName());
        assertEquals("Category 3 Hurricane", storms.get(0).getStormType());
        assertEquals("Tropical Storm", storms.get(1).getStormType());
        assertEquals("Tropical Depression", storms.get(2).getStormType());
        assertEquals("Forecast", storms.get(0).getStormTabs().get(0).getStormTabName());
        List<StormNodes> stormNodes = storms.get(0).getStormTabs().get(0).getStormNodes();
        assertEquals("image", stormNodes.get(0).getStormNodeType());
        // Image URLs come back under the running server's base URL, so they follow whatever port
        // was chosen at start.
        assertEquals(base + "/img/ana-cone.png", stormNodes.get(0).getStormNodeSrc());
        assertEquals("text", stormNodes.get(1).getStormNodeType());
        // The text only has to contain "DT:" followed by exactly ten digits somewhere.
        assertTrue(stormNodes.get(1).getStormNodeText().matches(".*DT:\\d{10}.*"));

        PageResponse tropics = landing.getPageResponse().getTropicsResponse();
        assertEquals("tropics", tropics.getPageId());
        assertEquals("Tropics Watch", tropics.getPageName());
        PageNodeResponse outlook = tropics.getPageTabs().get(0).getPageTabNodes().get(0);
        assertEquals("image", outlook.getNodeType());
        // The check reads the second entry of the first loop list.
        assertEquals(base + "/img/tropics-loop-1.png", outlook.getLoopImages().get(0).get(1));

        PageResponse watches = landing.getPageResponse().getWatchesWarningResponse();
        assertEquals("watcheswarnings", watches.getPageId());
        List<PageNodeResponse> mapTab = watches.getPageTabs().get(1).getPageTabNodes();
        // For a map node, getNodeType holds a HashMap rather than a string, and its "map" entry
        // carries the layer settings.
        Map<?, ?> map = (Map<?, ?>) ((HashMap<?, ?>) mapTab.get(0).getNodeType()).get("map");
        assertEquals("wsi_LayerRadar", map.get("layer"));
        assertEquals("text", mapTab.get(1).getNodeType());

        Notification notification = landing.getNotifications().get(0);
        // Flags in the feed stay strings, so "true" is compared as text.
        assertEquals("true", notification.getActive());
        assertEquals(base + "/img/notification.png", notification.getImage());
        assertEquals("true", landing.getLivestream().getLiveStreamActive());
        assertEquals(base + "/live/stream.m3u8", landing.getLivestream().getLiveStreamAndroid().getHls());
    }

    @Test
    public void failuresGiveNull() throws Exception {
        File data = mFolder.newFolder("feed");
        FileOutputStream out = new FileOutputStream(new File(data, "broken.json"));
        // The JSON is cut off inside an object, so parsing fails after a successful download.
        out.write("{\"stormResponse\": [{\"id\": ".getBytes("UTF-8"));
        out.close();
        mServer = new FeedServer(data).start(0);

        // landing.json is absent from this folder, so the server answers without the document.
        assertNull(fetch(mServer.getBaseUrl() + "/landing.json"));
        assertNull(fetch(mServer.getBaseUrl() + "/broken.json"));

        // Binding to port 0 yields a free port; once the socket is closed, nothing listens there
        // and the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        assertNull(fetch("http://127.0.0.1:" + closedPort + "/landing.json"));
    }
}
