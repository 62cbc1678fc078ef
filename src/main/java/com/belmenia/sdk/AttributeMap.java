package com.belmenia.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set of named attributes to put on the device with {@link Carnival#setAttributes}.
 */
public class AttributeMap {

    private final HashMap<String, Device.Attribute> attributes = new HashMap<>();

    public void putStringArray(String key, ArrayList<String> value) {
        // A copy, so later changes to the caller's list are not sent.
        attributes.put(key, new Device.Attribute(Device.Attribute.TYPE_STRING_ARRAY, new ArrayList<>(value)));
    }

    JSONObject toJson() throws JSONException {
        JSONObject retVal = new JSONObject();
        for (Map.Entry<String, Device.Attribute> entry : attributes.entrySet()) {
            retVal.put(entry.getKey(), entry.getValue().toJson());
        }
        return retVal;
    }
}
