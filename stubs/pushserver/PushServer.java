// Stand-in for the push service's device server (the endpoint com.belmenia.sdk calls at
// Global.getBaseURL()): a small JDK HTTP server on 127.0.0.1 that keeps each device's record, its
// attributes, its messages and its events, and answers the requests of com.belmenia.sdk.RequestRunnable.
// Wire format (JSON bodies and answers; README "Push"):
//   POST   /v7/devices                          {"id"?, "app_key", "platform", "sdk_version"} -> device record
//   GET    /v7/devices/{id}                     -> device record
//   PUT    /v7/devices/{id}                     {field: value, ...} (user_id, user_email, ...) -> device record
//   POST   /v7/devices/{id}/location            {"latitude", "longitude"} -> device record
//   PUT    /v7/devices/{id}/attributes          {name: {"type", "value"}, ...} -> device record
//   DELETE /v7/devices/{id}/attributes/{name}   -> device record
//   POST   /v7/devices/{id}/clear               {"fields": 1 attributes | 2 messages | 4 events} -> device record
//   POST   /v7/devices/{id}/events              {"events": [{"name", "date", "source"?, "message_id"?}, ...]} -> {}
//   GET    /v7/devices/{id}/events              -> {"events": [event, ...]}
//   GET    /v7/devices/{id}/messages            -> {"messages": [message, ...]}
//   GET    /v7/devices/{id}/messages/{mid}      -> message {"id", "title", "text", "image_url", "is_read"}
//   POST   /v7/devices/{id}/messages/read       {"message_ids": [...]} -> {}
//   DELETE /v7/devices/{id}/messages/{mid}      -> {}
// A device record: {"id", "app_key", "platform", "sdk_version", "project_id", "attributes": {...}, ...}.
// Unknown devices, messages and attributes answer 404. Run alone: java pushserver.PushServer [port].
package pushserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushServer {

    private static final String DEVICES = "/v7/devices";

    private final ObjectMapper mMapper = new ObjectMapper();
    private final Map<String, Map<String, Object>> mDevices = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> mMessages = new HashMap<>();
    private final Map<String, List<Object>> mEvents = new HashMap<>();
    private final Map<String, String> mProjectIds = new HashMap<>();
    private HttpServer mServer;

    /**
     * Starts on the given loopback port (0: any free one).
     */
    public PushServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(DEVICES, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
        return this;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * What to give Global.setBaseURL.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * A copy of the device's record, or null for an unknown device.
     */
    public synchronized Map<String, Object> getDevice(String deviceId) {
        Map<String, Object> device = mDevices.get(deviceId);
        return device == null ? null : new LinkedHashMap<>(device);
    }

    /**
     * Puts a message into the device's message stream; answers its id.
     */
    public synchronized String addMessage(String deviceId, String title, String text) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", UUID.randomUUID().toString());
        message.put("title", title);
        message.put("text", text);
        message.put("is_read", false);
        messagesOf(deviceId).add(message);
        return (String) message.get("id");
    }

    private void answer(HttpExchange exchange) throws IOException {
        int code;
        Object body;
        try {
            String path = exchange.getRequestURI().getRawPath().substring(DEVICES.length());
            List<String> segments = new ArrayList<>();
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(URLDecoder.decode(segment, "UTF-8"));
                }
            }
            byte[] request = exchange.getRequestBody().readAllBytes();
            Map<String, Object> input = request.length == 0 ? new HashMap<String, Object>()
                    : mMapper.readValue(request, Map.class);
            synchronized (this) {
                body = route(exchange.getRequestMethod(), segments, input);
            }
            code = body == null ? 404 : 200;
            if (body == null) {
                body = Collections.singletonMap("error", "not found");
            }
        } catch (IOException | RuntimeException e) {
            code = 400;
            body = Collections.singletonMap("error", String.valueOf(e.getMessage()));
        }
        byte[] bytes = mMapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The answer to a request, or null when what it names is not here.
     */
    @SuppressWarnings("unchecked")
    private Object route(String method, List<String> segments, Map<String, Object> input) {
        if (segments.isEmpty()) {
            return "POST".equals(method) ? register(input) : null;
        }
        String deviceId = segments.get(0);
        Map<String, Object> device = mDevices.get(deviceId);
        if (device == null) {
            return null;
        }
        Map<String, Object> attributes = (Map<String, Object>) device.get("attributes");
        String route = method + " " + (segments.size() > 1 ? segments.get(1) : "") + (segments.size() > 2 ? "/*" : "");
        switch (route) {
            case "GET ":
                return device;
            case "PUT ":
                input.remove("id");
                input.remove("attributes");
                device.putAll(input);
                return device;
            case "POST location":
                device.put("location", input);
                return device;
            case "PUT attributes":
                attributes.putAll(input);
                return device;
            case "DELETE attributes/*":
                return attributes.remove(segments.get(2)) == null ? null : device;
            case "POST clear":
                int fields = ((Number) input.get("fields")).intValue();
                if ((fields & 1) != 0) {
                    attributes.clear();
                }
                if ((fields & 2) != 0) {
                    messagesOf(deviceId).clear();
                }
                if ((fields & 4) != 0) {
                    eventsOf(deviceId).clear();
                }
                return device;
            case "POST events":
                eventsOf(deviceId).addAll((List<Object>) input.get("events"));
                return Collections.emptyMap();
            case "GET events":
                return Collections.singletonMap("events", eventsOf(deviceId));
            case "GET messages":
                return Collections.singletonMap("messages", messagesOf(deviceId));
            case "GET messages/*":
                return findMessage(deviceId, segments.get(2), false);
            case "POST messages/*":
                if (!"read".equals(segments.get(2))) {
                    return null;
                }
                List<Object> ids = (List<Object>) input.get("message_ids");
                for (Map<String, Object> message : messagesOf(deviceId)) {
                    if (ids.contains(message.get("id"))) {
                        message.put("is_read", true);
                    }
                }
                return Collections.emptyMap();
            case "DELETE messages/*":
                return findMessage(deviceId, segments.get(2), true) == null ? null : Collections.emptyMap();
            default:
                return null;
        }
    }

    /**
     * A device registers under its earlier id when it sends one, else under a new one.
     */
    private Map<String, Object> register(Map<String, Object> input) {
        String deviceId = input.get("id") != null ? (String) input.get("id") : UUID.randomUUID().toString();
        Map<String, Object> device = mDevices.get(deviceId);
        if (device == null) {
            device = new LinkedHashMap<>();
            device.put("id", deviceId);
            device.put("attributes", new LinkedHashMap<String, Object>());
            mDevices.put(deviceId, device);
        }
        String appKey = (String) input.get("app_key");
        device.put("app_key", appKey);
        device.put("platform", input.get("platform"));
        device.put("sdk_version", input.get("sdk_version"));
        // One project id per app, numbered in the order the apps first register.
        if (!mProjectIds.containsKey(appKey)) {
            mProjectIds.put(appKey, String.valueOf(mProjectIds.size() + 1));
        }
        device.put("project_id", mProjectIds.get(appKey));
        return device;
    }

    private List<Map<String, Object>> messagesOf(String deviceId) {
        return mMessages.computeIfAbsent(deviceId, id -> new ArrayList<>());
    }

    private List<Object> eventsOf(String deviceId) {
        return mEvents.computeIfAbsent(deviceId, id -> new ArrayList<>());
    }

    private Map<String, Object> findMessage(String deviceId, String messageId, boolean remove) {
        for (Iterator<Map<String, Object>> it = messagesOf(deviceId).iterator(); it.hasNext(); ) {
            Map<String, Object> message = it.next();
            if (messageId.equals(message.get("id"))) {
                if (remove) {
                    it.remove();
                }
                return message;
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Push server at " + server.getBaseUrl());
    }
}
