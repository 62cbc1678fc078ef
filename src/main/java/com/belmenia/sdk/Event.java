package com.belmenia.sdk;

import org.json.JSONObject;

/**
 * An event kept by the {@link SessionTracker}.
 */
interface Event {
    JSONObject toJson();

    String toCsv();

    EventType getType();
}
