package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import pushserver.PushServer;

/**
 * The push engine against the push-server stand-in, used as CarnivalPushManager uses it: started
 * with the configuration's key, then the channel list put on the device as the "channels" attribute.
 */
@RunWith(RobolectricTestRunner.class)
public class PushEngineTest {

    private static final String KEY = "0123456789abcdef0123456789abcdef01234567";

    private PushServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new PushServer().start(0);
        // A new address stops an engine left from an earlier test.
        Global.setBaseURL(mServer.getBaseUrl());
        Carnival.startEngine(RuntimeEnvironment.getApplication(), KEY);
    }

    @After
    public void tearDown() {
        Carnival.stopEngine();
        mServer.stop();
    }

    @Test
    public void startedEngineRegistersTheDeviceAndPutsTheChannelsOnIt() throws Exception {
        Result result = setChannels("MetsUpdates", "AllStorms");

        assertEquals(Boolean.TRUE, result.mSuccess);
        Map<String, Object> device = mServer.getDevice(Device.fromCache().getDeviceId());
        assertNotNull(device);
        assertEquals(KEY, device.get("app_key"));
        Map<?, ?> channels = (Map<?, ?>) ((Map<?, ?>) device.get("attributes")).get("channels");
        assertEquals(Arrays.asList("MetsUpdates", "AllStorms"), channels.get("value"));
    }

    @Test
    public void serverFailureReachesTheFailurePath() throws Exception {
        assertEquals(Boolean.TRUE, setChannels("AllStorms").mSuccess);
        mServer.stop();

        Result result = setChannels("MetsUpdates");

        assertEquals(Boolean.FALSE, result.mSuccess);
        assertNotNull(result.mError);
    }

    private static class Result {
        Boolean mSuccess;
        Error mError;
    }

    private static Result setChannels(String... channels) throws InterruptedException {
        final Result result = new Result();
        AttributeMap attributeMap = new AttributeMap();
        attributeMap.putStringArray("channels", new ArrayList<>(Arrays.asList(channels)));
        Carnival.setAttributes(attributeMap, new Carnival.AttributesHandler() {
            @Override
            public void onSuccess() {
                result.mSuccess = true;
            }

            @Override
            public void onFailure(Error error) {
                result.mSuccess = false;
                result.mError = error;
            }
        });
        // The request runs on the SDK's thread and answers on the main looper.
        for (int i = 0; i < 1000 && result.mSuccess == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", result.mSuccess != null);
        return result;
    }
}
