/*
 * Starts the landing screen, waits for the engine to register the device with the push server,
 * then logs events and a message impression and reads the server's per-device event stream to
 * check what a pause delivers. It then stops the server so that a send fails, restarts it, and
 * checks that the next pause sends only the kept event. A second test round-trips a CustomEvent
 * through its CSV line.
 */
package com.belmenia.sdk;

import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.read;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.sPushServer;
import static com.belnotra.androidhurricanesapp.TestHurricanesApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.belnotra.androidhurricanesapp.view.LandingStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Events logged after the program's start (engine registered on the push server) reach the push
 * server's event stream when an activity pauses; a failed send keeps them for the next pause.
 */
@RunWith(RobolectricTestRunner.class)
public class PushEventsTest {

    @Test
    public void loggedEventsReachTheEventStreamAtThePauseAndAFailedSendKeepsThem() throws Exception {
        ActivityController<HurricanesLandingActivity> landing = LandingStart.controller(new Intent());
        // The server files messages and events under the device id, which stays null until
        // registration ends.
        waitFor(() -> PushEndpoint.deviceId() != null);
        String messageId = sPushServer.addMessage(PushEndpoint.deviceId(), "Ida", "Landfall tonight");
        AtomicReference<Message> message = new AtomicReference<>();
        // The impression needs a Message object, which only this fetch builds from the id;
        // onFailure does nothing, so a failed fetch ends in waitFor's timeout.
        Carnival.getMessage(messageId, new Carnival.CarnivalHandler<Message>() {
            @Override
            public void onSuccess(Message result) {
                message.set(result);
            }

            @Override
            public void onFailure(Error error) {
            }
        });
        waitFor(() -> message.get() != null);

        Carnival.logEvent("Storm page opened");
        // Four log calls are made, but only three events are awaited below, so the empty-named
        // event never reaches the stream.
        Carnival.logEvent(EventSource.SOURCE_CARNIVAL, "");
        Carnival.logEvent(EventSource.SOURCE_CARNIVAL, "Radar looped");
        Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message.get());
        landing.pause();
        waitFor(() -> events().length() == 3);
        JSONArray events = events();
        assertEquals("Storm page opened", events.getJSONObject(0).getString("name"));
        // The event logged without a source gets "carnival", the same source as the ones logged
        // with SOURCE_CARNIVAL.
        assertEquals("carnival", events.getJSONObject(0).getString("source"));
        assertEquals("Radar looped", events.getJSONObject(1).getString("name"));
        assertEquals("2002", events.getJSONObject(2).getString("name"));
        assertEquals(messageId, events.getJSONObject(2).getString("message_id"));

        // The port is kept so that the server comes back at the base URL the SDK was given at
        // start.
        int port = sPushServer.getPort();
        sPushServer.stop();
        Carnival.logEvent("Video played");
        // The activity is resumed first because the send happens at a pause; with the server down
        // the send fails and is logged under the SDK's tag.
        landing.resume().pause();
        waitFor(() -> ShadowLog.getLogsForTag(Global.LOG_TAG).stream()
                .anyMatch(log -> log.msg.startsWith("Sending events failed")));
        sPushServer.start(port);
        // The count is still three: the failed send added nothing, and the restarted server kept
        // the stream it had.
        assertEquals(3, events().length());
        landing.resume().pause();
        // Only the kept event: those sent at the first pause were dropped
        waitFor(() -> events().length() == 4);
        assertEquals("Video played", events().getJSONObject(3).getString("name"));
    }

    @Test
    public void anEventNamedWithACommaIsReadBackFromItsCsvLine() throws Exception {
        CustomEvent event = new CustomEvent("carnival", "Storm page opened, Ida");
        CustomEvent read = CustomEvent.createEventFromCsv(event.toCsv());
        assertEquals("Storm page opened, Ida", read.getValue());
        // The lines below differ only in the name: "Aa" hashes to 65*31+97 = 2112 and "BB" to
        // 66*31+66 = 2112.
        assertEquals(event, read);
        // Names whose hash codes agree still name two events
        assertNotEquals(CustomEvent.createEventFromCsv("custom,Aa,1000,carnival"),
                CustomEvent.createEventFromCsv("custom,BB,1000,carnival"));
    }

    /** The device's event stream as the push server answers it. */
    private static JSONArray events() throws Exception {
        // The stream is a JSON object whose "events" array holds the device's events in the order
        // the server received them.
        return new JSONObject(read(sPushServer.getBaseUrl() + "/v7/devices/" + PushEndpoint.deviceId() + "/events"))
                .getJSONArray("events");
    }
}
