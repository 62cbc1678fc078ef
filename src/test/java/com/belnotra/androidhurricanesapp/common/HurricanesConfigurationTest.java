/*
 * Each test runs after the application start has stored and loaded the served configuration and
 * after the download started at that start has finished. The tests use the shared
 * HurricanesConfiguration and AppConfiguration instances and the stored configuration file, whose
 * contents show what the next start would load. Served documents are changed through serve(), and
 * each download is awaited before the values are checked.
 */
package com.belnotra.androidhurricanesapp.common;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.sFeedServer;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.serve;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belnotra.androidhurricanesapp.TestHurricanesApplication;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;
import com.belnotra.appconfig.main.AppConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The configuration part of the program's start, as HurricanesApplication runs it: the bundled
 * configuration when nothing is stored, a downloaded one replacing the loaded values (observer), a
 * failed download keeping them.
 */
@RunWith(RobolectricTestRunner.class)
public class HurricanesConfigurationTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * This is the singleton the application loaded at start, so the assertions see what the app
     * itself sees.
     */
    private final HurricanesConfiguration mConfig = HurricanesConfiguration.getInstance();
    private final File mStored = new File(mApp.getFilesDir(), AppConfiguration.STORED_CONFIGURATION_FILE);

    /**
     * Without this wait, the download started by the application's onCreate could land in the
     * middle of a test and overwrite the values being checked.
     */
    @Before
    public void waitForTheStartDownload() throws Exception {
        waitForDownloads();
    }

    @Test
    public void bundledConfigurationLoadsWhenNothingIsStored() {
        // The application start always writes this file, so the delete has to succeed for the
        // bundled path to be taken.
        assertTrue(mStored.delete());
        AppConfiguration appConfiguration = AppConfiguration.getInstance(mApp);
        appConfiguration.initialize();
        // initialize chooses the stored or bundled document, and setUpConfigData copies its values
        // into HurricanesConfiguration.
        mConfig.setUpConfigData(appConfiguration);

        // res/raw/config: the feed server's default port, no push key
        assertEquals("http://127.0.0.1:8080/landing.json", mConfig.getmHurricanesApiUrl());
        assertEquals("", mConfig.getCarnivalSDKKey());
        assertEquals("1000001", mConfig.getComScoreValue().getC2Value());
    }

    @Test
    public void downloadReplacesTheLoadedConfigurationAndAFailedOneKeepsIt() throws Exception {
        String served = TestHurricanesApplication.read(sFeedServer.getBaseUrl() + "/config.json");
        String loaded = mConfig.getmHurricanesApiUrl();
        // The URL points at the running feed server's port rather than the bundled default of
        // 8080, which shows the stored download was loaded.
        assertEquals(sFeedServer.getBaseUrl() + "/landing.json", loaded);

        serve("config.json", "{ not json");
        AppConfiguration.getInstance(mApp).download();
        waitForDownloads();
        // Neither the loaded values nor the stored file change after a document that does not
        // parse.
        assertEquals(loaded, mConfig.getmHurricanesApiUrl());
        assertEquals(served, new String(Files.readAllBytes(mStored.toPath()), StandardCharsets.UTF_8));

        // The minimum version goes from 1 to 50, which is high enough for the check asserted below
        // to fail.
        serve("config.json", served.replace("/landing.json", "/landing2.json")
                .replace("\"minimumVersion\": 1", "\"minimumVersion\": 50"));
        AppConfiguration.getInstance(mApp).download();
        waitForDownloads();
        // The observer took the new values, the minimum version check too, and the next start loads them
        assertEquals(sFeedServer.getBaseUrl() + "/landing2.json", mConfig.getmHurricanesApiUrl());
        assertTrue(HurricanesApplication.getInstance().isMinimumVersionCheckFailed());
        assertTrue(new String(Files.readAllBytes(mStored.toPath()), StandardCharsets.UTF_8)
                .contains("/landing2.json"));
    }

    /** Until AppConfiguration's download thread has ended and its answer reached the main thread. */
    private static void waitForDownloads() throws Exception {
        // The test waits while any thread named "AppConfiguration-download" is still alive.
        waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if ("AppConfiguration-download".equals(thread.getName())) {
                    return false;
                }
            }
            return true;
        });
        // waitFor idles before it checks, so a result the thread posted just before it ended would
        // otherwise stay queued and unrun.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
