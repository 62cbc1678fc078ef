package com.belnotra.androidhurricanesapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.appconfig.main.AppConfiguration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J1's configuration part: the bundled configuration, a downloaded one replacing it, a failed
 * download keeping it.
 */
@RunWith(RobolectricTestRunner.class)
public class HurricanesConfigurationTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    private AppConfiguration start() {
        AppConfiguration appConfiguration = AppConfiguration.getInstance(mApp);
        appConfiguration.setObserver(HurricanesConfiguration.getInstance());
        appConfiguration.initialize();
        appConfiguration.download();
        HurricanesConfiguration.getInstance().setUpConfigData(appConfiguration);
        return appConfiguration;
    }

    /** Serves body with status on 127.0.0.1 at /config.json; returns that URL. */
    private String serve(final int status, final String body, final CountDownLatch served) throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/config.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
                served.countDown();
            }
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/config.json";
    }

    private JSONObject bundled() throws Exception {
        InputStream in = mApp.getResources().openRawResource(R.raw.config);
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /** How tests and runs point the app at a server: store a configuration naming its URL. */
    private void storeConfiguration(JSONObject configuration) throws Exception {
        FileOutputStream out = new FileOutputStream(
                new File(mApp.getFilesDir(), AppConfiguration.STORED_CONFIGURATION_FILE));
        out.write(configuration.toString().getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void bundledConfigurationIsLoadedAtStart() throws Exception {
        start();
        HurricanesConfiguration config = HurricanesConfiguration.getInstance();
        assertEquals(bundled().getString("hurricanesApiUrl"), config.getmHurricanesApiUrl());
        assertTrue(config.getmHurricanesApiUrl().startsWith("http://127.0.0.1:"));
        Double.parseDouble(config.getmDefaultLat());
        Double.parseDouble(config.getmDefaultLong());
        assertNotNull(config.getComScoreValue().getC2Value());
        assertEquals(bundled().getJSONObject("tropicalMap").getString("layer"),
                config.getTropicalMap().getTropicalLayer());
        Double.parseDouble(config.getTropicalMap().getTropicalCords().getLat());
        assertNotNull(config.getLocalRadarMap().getTropicalOverlayList().get(0));
        assertNotNull(config.getGaTracker());
    }

    @Test
    public void downloadedConfigurationReplacesTheLoadedOne() throws Exception {
        JSONObject downloaded = bundled().put("hurricanesApiUrl", "http://127.0.0.1:1/downloaded.json");
        String url = serve(200, downloaded.toString(), new CountDownLatch(1));
        storeConfiguration(bundled().put(AppConfiguration.KEY_CONFIGURATION_URL, url));

        start();
        assertEquals(bundled().getString("hurricanesApiUrl"),
                HurricanesConfiguration.getInstance().getmHurricanesApiUrl());
        // The observer takes the downloaded values on the main thread
        long end = System.currentTimeMillis() + 10000;
        while (!"http://127.0.0.1:1/downloaded.json".equals(
                HurricanesConfiguration.getInstance().getmHurricanesApiUrl())
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("http://127.0.0.1:1/downloaded.json",
                HurricanesConfiguration.getInstance().getmHurricanesApiUrl());
        // ... and it is what the next start loads
        AppConfiguration.getInstance(mApp).initialize();
        assertEquals("http://127.0.0.1:1/downloaded.json",
                AppConfiguration.getInstance(mApp).getString("hurricanesApiUrl"));
    }

    @Test
    public void failedDownloadKeepsTheLoadedConfiguration() throws Exception {
        CountDownLatch served = new CountDownLatch(1);
        String url = serve(500, bundled().put("hurricanesApiUrl", "http://127.0.0.1:1/x.json").toString(), served);
        storeConfiguration(bundled().put(AppConfiguration.KEY_CONFIGURATION_URL, url));

        start();
        assertTrue(served.await(10, TimeUnit.SECONDS));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bundled().getString("hurricanesApiUrl"),
                HurricanesConfiguration.getInstance().getmHurricanesApiUrl());
    }
}
