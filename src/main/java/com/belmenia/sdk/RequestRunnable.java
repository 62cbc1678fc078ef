/*
 * Each subclass describes one call through its HTTP method, path, optional JSON body and parse
 * step, and run does the work common to all of them on the executor thread. run takes the device
 * id from Device's in-memory cache, builds the URL, writes the body, reads the answer and parses
 * it, all still on the executor thread. Only the ResponseHandler calls are moved to the main
 * thread. Several parse methods construct a Device, which replaces the cached record, so a device
 * answer from any of these requests changes the id that later requests use. Failures passed to
 * postFailure are logged even when no handler is set.
 */
package com.belmenia.sdk;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request to the push server at {@link Global#getBaseURL()}, run on the SDK's executor.
 * Requests about the device go to {base}/v7/devices/{device id}..., so they need the device
 * registered (GCMHelper queues that first). The answer, or the failure, reaches the
 * ResponseHandler on the main thread. Bodies and answers are JSON.
 */
abstract class RequestRunnable<T> implements Runnable {

    /**
     * code is the HTTP status, or -1 when the request failed without a usable HTTP answer: no
     * registered device, an I/O error or unreadable JSON.
     */
    interface ResponseHandler<T> {
        void onSuccess(int code, T response);

        void onFailure(int code, Error error);
    }

    /**
     * The timeout applies separately to connecting and to waiting on reads, so one request can
     * take longer than 15 seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String method;
    @Nullable
    private final ResponseHandler<T> responseHandler;

    RequestRunnable(String method, @Nullable ResponseHandler<T> responseHandler) {
        this.method = method;
        this.responseHandler = responseHandler;
    }

    @Nullable
    ResponseHandler<T> getResponseHandler() {
        return responseHandler;
    }

    /**
     * The path below {base}/v7/devices; deviceId is null for requests that need no device.
     */
    abstract String getPath(String deviceId) throws IOException;

    /**
     * Only PostDeviceRunnable answers false. Every other request is refused until the cache holds
     * a device id.
     */
    boolean needsDevice() {
        return true;
    }

    /**
     * null means no body: no output stream is opened and no Content-Type is set.
     */
    @Nullable
    JSONObject getBody() throws JSONException {
        return null;
    }

    /**
     * Reads the server's answer; runs on the executor's thread.
     */
    @Nullable
    T parse(JSONObject response) throws JSONException {
        // This default null is what Void requests hand to onSuccess.
        return null;
    }

    @Override
    public final void run() {
        try {
            // Stays null for requests that need no device, so getPath receives null.
            String deviceId = null;
            if (needsDevice()) {
                Device device = Device.fromCache();
                // Fails with -1 without touching the network. The device id comes only from the
                // cache, which a Device answer fills.
                if (device == null || device.getDeviceId() == null) {
                    postFailure(-1, new Error("The device is not registered with the push server"));
                    return;
                }
                deviceId = device.getDeviceId();
            }
            // With base B, device abc and GetMessagesRunnable, the URL is B + "/v" + API_VERSION +
            // "/devices/abc/messages".
            URL url = new URL(Global.getBaseURL() + "/v" + Global.API_VERSION + "/devices" + getPath(deviceId));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod(method);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestProperty("Accept", "application/json");
                // getBody runs here, on the executor thread, so a body built from a list or map
                // reflects it as it is now, not as it was when queued.
                JSONObject body = getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                }
                // getResponseCode sends the request and waits for the status.
                int code = connection.getResponseCode();
                // Below 400 the body is on the input stream and from 400 up it is on the error
                // stream. The error stream may be null, which reads as an empty string.
                String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                if (code >= 200 && code < 300) {
                    // An empty 2xx body, such as a 204, is parsed as an empty object. If parse
                    // throws JSONException, run reports a -1 failure despite the 2xx status.
                    postSuccess(code, parse(text.isEmpty() ? new JSONObject() : new JSONObject(text)));
                } else {
                    // Any other status, including a 3xx that was not followed, fails with that
                    // status, and the server's text is put in the message.
                    postFailure(code, new Error("Push server answered " + code + " to " + method + " " + url + ": " + text));
                }
            } finally {
                // Disconnects on every path, including when writing or parsing throws.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            // Malformed URLs, network errors and JSON errors all end here with code -1.
            postFailure(-1, new Error(e));
        }
    }

    /**
     * A null stream reads as an empty string. Otherwise the stream is read in 4096-byte chunks to
     * its end, closed, and the bytes are decoded as UTF-8.
     */
    private static String read(@Nullable InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Without a handler the result is dropped. With one, the call is posted to the main looper, so
     * the handler never runs on the executor thread.
     */
    private void postSuccess(final int code, final T response) {
        if (responseHandler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    responseHandler.onSuccess(code, response);
                }
            });
        }
    }

    private void postFailure(final int code, final Error error) {
        // The error is logged before it is posted, whether or not a handler is set.
        Carnival.getLogger().e(Global.LOG_TAG, error.getMessage());
        if (responseHandler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    responseHandler.onFailure(code, error);
                }
            });
        }
    }

    /**
     * URLEncoder uses form encoding: "a b/c" becomes "/a+b%2Fc", with a space turned into + rather
     * than %20.
     */
    private static String segment(String value) throws IOException {
        // A null id (getMessage(null)) is asked for as "null", which the server does not know.
        return "/" + URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * POST {base}/v7/devices: registers the device (with its earlier id, if it has one) and answers its record.
     */
    static class PostDeviceRunnable extends RequestRunnable<Device> {
        /**
         * Sent as app_key with every registration.
         */
        private final String appKey;
        private final String deviceId;

        /**
         * deviceId is the id kept from an earlier registration, or null on the first one.
         */
        PostDeviceRunnable(String appKey, @Nullable String deviceId, ResponseHandler<Device> handler) {
            super("POST", handler);
            this.appKey = appKey;
            this.deviceId = deviceId;
        }

        @Override
        boolean needsDevice() {
            return false;
        }

        @Override
        String getPath(String unused) {
            return "";
        }

        @Override
        JSONObject getBody() throws JSONException {
            // putOpt leaves out a null id, so a first registration sends only app_key, platform
            // and sdk_version.
            return new JSONObject().putOpt("id", deviceId).put("app_key", appKey)
                    .put("platform", Global.PLATFORM).put("sdk_version", Global.SDK_VERSION);
        }

        @Override
        Device parse(JSONObject response) {
            // Building the Device caches it, which lets the requests queued after registration
            // find the device id.
            return new Device(response);
        }
    }

    /**
     * GET {base}/v7/devices/{id}.
     */
    static class GetDeviceRunnable extends RequestRunnable<Device> {
        GetDeviceRunnable(ResponseHandler<Device> handler) {
            super("GET", handler);
        }

        @Override
        String getPath(String deviceId) throws IOException {
            return segment(deviceId);
        }

        @Override
        Device parse(JSONObject response) {
            // The fresh record also replaces the cached device.
            return new Device(response);
        }
    }

    /**
     * PUT {base}/v7/devices/{id} with the fields to change on the device record.
     */
    private abstract static class PutDeviceFieldsRunnable<T> extends RequestRunnable<T> {
        /**
         * Sent unchanged as the whole PUT body, holding only the fields to change.
         */
        private final JSONObject fields;

        PutDeviceFieldsRunnable(JSONObject fields, ResponseHandler<T> handler) {
            super("PUT", handler);
            this.fields = fields;
        }

        @Override
        String getPath(String deviceId) throws IOException {
            return segment(deviceId);
        }

        @Override
        JSONObject getBody() {
            return fields;
        }
    }

    /**
     * A JSON object of the given names and values; a null value is sent as JSON null.
     */
    private static JSONObject fields(Object... namesAndValues) {
        JSONObject retVal = new JSONObject();
        try {
            // Names and values alternate, so the count must be even. fields("user_id", null) gives
            // {"user_id": null} because JSONObject.put with a Java null would remove the key and
            // send nothing.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                Object value = namesAndValues[i + 1];
                retVal.put((String) namesAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            // Rethrown unchecked so the constructors that call this inside super(...) need not
            // declare JSONException.
            throw new IllegalArgumentException(e);
        }
        return retVal;
    }

    static class PutUserIdRunnable extends PutDeviceFieldsRunnable<Void> {
        PutUserIdRunnable(@Nullable String userId, ResponseHandler<Void> handler) {
            // The answer type is Void, so onSuccess gets null.
            super(fields("user_id", userId), handler);
        }
    }

    static class PutUserEmailRunnable extends PutDeviceFieldsRunnable<Void> {
        PutUserEmailRunnable(@Nullable String email, ResponseHandler<Void> handler) {
            super(fields("user_email", email), handler);
        }
    }

    /**
     * Unlike the user fields, the answer is parsed as the device record and replaces the cache.
     */
    static class PutGeoIpEnabledRunnable extends PutDeviceFieldsRunnable<Device> {
        PutGeoIpEnabledRunnable(boolean enabled, @Nullable ResponseHandler<Device> handler) {
            super(fields("geo_ip_tracking_enabled", enabled), handler);
        }

        @Override
        Device parse(JSONObject response) {
            return new Device(response);
        }
    }

    static class SetWrapperInfoRunnable extends PutDeviceFieldsRunnable<Void> {
        SetWrapperInfoRunnable(String systemName, String version) {
            // The nested call gives {"wrapper": {"name": systemName, "version": version}}. There
            // is no handler, so a failure is only logged.
            super(fields("wrapper", fields("name", systemName, "version", version)), null);
        }
    }

    /**
     * POST {base}/v7/devices/{id}/location with {"latitude", "longitude"}.
     */
    static class PostLocationRunnable extends RequestRunnable<Void> {
        private final Location location;

        PostLocationRunnable(Location location) {
            // No handler is set, so a failed location post is only logged.
            super("POST", null);
            this.location = location;
        }

        @Override
        String getPath(String deviceId) throws IOException {
            return segment(deviceId) + "/location";
        }

        @Override
        JSONObject getBody() throws JSONException {
            // Latitude and longitude are read from the Location when the request runs.
            return new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude());
        }
    }

    /**
     * POST {base}/v7/devices/{id}/events with {"events": [event.toJson(), ...]}.
     */
    static class PostEventsRunnable extends RequestRunnable<Void> {
        private final List<Event> events;

        PostEventsRunnable(List<Event> events, ResponseHandler<Void> handler) {
            // The list is kept, not copied, and is serialised only when the request runs.
            super("POST", handler);
            this.events = events;
        }

        @Override
        String getPath(String deviceId) throws IOException {
            return segment(deviceId) + "/events";
        }

        @Override
        JSONObject getBody() throws JSONException {
            JSONArray array = new JSONArray();
            for (Event event : events) {
                // Each event's own toJson shape goes into the array, in list order.
                array.put(event.toJson());
            }
            return new JSONObject().put("events", array);
        }
    }

    /**
     * PUT {base}/v7/devices/{id}/attributes with {name: {"type", "value"}, ...}; answers the device record.
     */
    static class PutAttributeMapOnDeviceRunnable extends RequestRunnable<Device> {
        private final AttributeMap attributeMap;

        PutAttributeMapOnDeviceRunnable(AttributeMap attributeMap, ResponseHandler<Device> handler) {
            super("PUT", handler);
            this.attributeMap = attributeMap;
        }

        @Override
        String getPath(String deviceId) throws IOException {
            return segment(deviceId) + "/attributes";
        }

        @Override
        JSONObject getBody() throws JSONException {
            // The map becomes JSON when the request runs, not when it is queued.
            return attributeMap.toJson();
        }

        @Override
        Device parse(JSONObject response) {
            // The device record in the answer replaces the cache.
            return new Device(response);
        }
    }

    /**
     * The same request as PutAttributeMapOnDeviceRunnable for a single attribute.
     */
    static class PutAttributesOnDeviceRunnable extends PutAttributeMapOnDeviceRunnable {
        private final String key;
        private final Device.Attribute attribute;

        PutAttributesOnDeviceRunnable(String key, Device.Attribute attribute, ResponseHandler<Device> handler) {
            // The parent's map stays null. Only the parent's getBody reads it, and this class
            // overrides getBody below.
            super(null, handler);
            this.key = key;
            this.attribute = attribute;
        }

        @Override
        JSONObject getBody() throws JSONException {
            // A one-entry body, for example {"tags": {"type": "string_array", "value": ["a",
            // "b"]}}.
            return new JSONObject().put(key, attribute.toJson());
        }
    }

    /**
     * DELETE {base}/v7/devices/{id}/attributes/{name}.
     */
    static class RemoveAttributeRunnable extends RequestRunnable<Void> {
        private final String name;

        RemoveAttributeRunnable(String name, ResponseHandler<Void> handler) {
            super("DELETE", handler);
            this.name = name;
        }

        @Override
        String getPath(String deviceId) throws IOException {
            // The attribute name is encoded like the id, so a name holding / stays one path
            // segment: "a/b" becomes /attributes/a%2Fb.
            return segment(deviceId) + "/attributes" + segment(name);
        }
    }

    /**
     * POST {base}/v7/devices/{id}/clear with {"fields": bits of Carnival.ATTRIBUTES, MESSAGE_STREAM, EVENTS}.
     */
    static class ClearDeviceRunnable extends RequestRunnable<Device> {
        private final int fields;

        ClearDeviceRunnable(int fields, ResponseHandler<Device> handler) {
            super("POST", handler);
            this.fields = fields;
        }

        @Override
        String getPath(String deviceId) throws IOException {
            return segment(deviceId) + "/clear";
        }

        @Override
        JSONObject getBody() throws JSONException {
            // The bitmask is sent as a single JSON number. The answer is the cleared device
            // record, which replaces the cache.
            return new JSONObject().put("fields", fields);
        }

        @Override
        Device parse(JSONObject response) {
            return new Device(response);
        }
    }

    /**
     * GET {base}/v7/devices/{id}/messages: answers {"messages": [...]}.
     */
    static class GetMessagesRunnable extends RequestRunnable<List<Message>> {
        GetMessagesRunnable(ResponseHandler<List<Message>> handler) {
            super("GET", handler);
        }

        @Override
        String getPath(String deviceId) throws IOException {
            return segment(deviceId) + "/messages";
        }

        @Override
        List<Message> parse(JSONObject response) throws JSONException {
            // getJSONArray throws when "messages" is missing or is not an array, and run turns
            // that into a -1 failure.
            JSONArray array = response.getJSONArray("messages");
            List<Message> messages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                messages.add(new Message(array.getJSONObject(i)));
            }
            // The shared unread count is updated on the executor thread before the answer is
            // posted, so onSuccess already sees the new count.
            Message.updateUnreadMessageCount(messages);
            return messages;
        }
    }

    /**
     * GET {base}/v7/devices/{id}/messages/{message id}.
     */
    static class GetMessageRunnable extends RequestRunnable<Message> {
        private final String messageId;

        GetMessageRunnable(String messageId, ResponseHandler<Message> handler) {
            super("GET", handler);
            this.messageId = messageId;
        }

        @Override
        String getPath(String deviceId) throws IOException {
            // The device id and the message id are both encoded as path segments.
            return segment(deviceId) + "/messages" + segment(messageId);
        }

        @Override
        Message parse(JSONObject response) {
            return new Message(response);
        }
    }

    /**
     * POST {base}/v7/devices/{id}/messages/read with {"message_ids": [...]}.
     */
    static class PostMessagesMarkAsReadRunnable extends RequestRunnable<Void> {
        private final List<Message> messages;

        PostMessagesMarkAsReadRunnable(List<Message> messages, ResponseHandler<Void> handler) {
            super("POST", handler);
            this.messages = messages;
        }

        @Override
        String getPath(String deviceId) throws IOException {
            return segment(deviceId) + "/messages/read";
        }

        @Override
        JSONObject getBody() throws JSONException {
            JSONArray ids = new JSONArray();
            for (Message message : messages) {
                // Null entries are skipped, and an empty list still sends {"message_ids": []}.
                if (message != null) {
                    ids.put(message.getMessageID());
                }
            }
            return new JSONObject().put("message_ids", ids);
        }
    }

    /**
     * DELETE {base}/v7/devices/{id}/messages/{message id}.
     */
    static class DeleteMessageRunnable extends RequestRunnable<Void> {
        private final String messageId;

        DeleteMessageRunnable(String messageId, ResponseHandler<Void> handler) {
            super("DELETE", handler);
            this.messageId = messageId;
        }

        @Override
        String getPath(String deviceId) throws IOException {
            // There is no parse override, so onSuccess gets null.
            return segment(deviceId) + "/messages" + segment(messageId);
        }
    }
}
