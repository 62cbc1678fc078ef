package com.belmenia.sdk;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device record as the push server last answered it. The latest answer is kept in memory
 * (fromCache) until the engine stops.
 */
class Device {

    private static volatile Device cachedDevice;

    private final String deviceId;
    private final JSONObject json;

    /**
     * A device with the id of the cached record, if there is one.
     */
    Device() {
        Device cached = fromCache();
        this.deviceId = cached != null ? cached.deviceId : null;
        this.json = new JSONObject();
    }

    /**
     * Builds the device from the server's record and makes it the cached one.
     */
    Device(JSONObject json) {
        this.json = json;
        this.deviceId = json.optString("id", null);
        cachedDevice = this;
    }

    static Device fromCache() {
        return cachedDevice;
    }

    static void clearCache() {
        cachedDevice = null;
    }

    String getDeviceId() {
        return deviceId;
    }

    JSONObject toJson() {
        return json;
    }

    /**
     * A typed attribute value, sent as {"type": ..., "value": ...}.
     */
    static class Attribute {
        static final String TYPE_STRING_ARRAY = "string_array";

        private final String type;
        private final Object value;

        Attribute(String type, Object value) {
            this.type = type;
            this.value = value;
        }

        JSONObject toJson() throws JSONException {
            JSONObject retVal = new JSONObject();
            retVal.put("type", type);
            retVal.put("value", value instanceof Collection ? new JSONArray((Collection) value) : value);
            return retVal;
        }
    }
}
