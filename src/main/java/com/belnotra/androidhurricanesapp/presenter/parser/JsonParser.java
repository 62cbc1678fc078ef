package com.belnotra.androidhurricanesapp.presenter.parser;

import android.util.Log;

import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * Binds the feed's JSON text to the model.response classes with Jackson. Node types that are JSON
 * objects come out as java.util.HashMap (Jackson's LinkedHashMap), strings as String. A JSON null
 * list is bound as an empty list. Null or malformed input gives null.
 */
public class JsonParser {
    private static final String LOG_TAG = "BelnoTra";
    private static JsonParser sJsonParser = null;
    private ObjectMapper mObjectMapper = null;

    private JsonParser() {
        mObjectMapper = new ObjectMapper();
        mObjectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mObjectMapper.configOverride(List.class).setSetterInfo(JsonSetter.Value.forValueNulls(Nulls.AS_EMPTY));
    }

    public static synchronized JsonParser getInstance() {
        if (null == sJsonParser) {
            sJsonParser = new JsonParser();
        }
        return sJsonParser;
    }

    /**
     * Only Constants.Response_Landing is known; it gives a LandingResponse. Any other type gives
     * null.
     */
    public Object parseJson(String json, int responseType) {
        if (json == null || responseType != Constants.Response_Landing) {
            return null;
        }
        try {
            return mObjectMapper.readValue(json, LandingResponse.class);
        } catch (Exception e) {
            Log.v(LOG_TAG, "JsonParser : parseJson() failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Stops sharing this instance: the next getInstance() builds a new one. Whoever still holds
     * this one (the widget keeps its own across HttpTask's release) can go on parsing with it.
     */
    public void release() {
        synchronized (JsonParser.class) {
            if (sJsonParser == this) {
                sJsonParser = null;
            }
        }
    }
}
