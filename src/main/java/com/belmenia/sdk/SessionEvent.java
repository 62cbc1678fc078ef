/*
 * Holds one SDK event: its name, the time the object was built, and an optional message ID set
 * afterwards. It renders the event as JSON or as a CSV line, and getType marks it as a session
 * event.
 */
package com.belmenia.sdk;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the SDK itself (impressions, taps), tied to a message.
 */
class SessionEvent implements Event {
    private final String name;
    private final Date createdAt = new Date();
    private String messageId;

    public SessionEvent(String name) {
        this.name = name;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject retVal = new JSONObject();
        try {
            retVal.put("name", name);
            // The JSON date is in whole seconds, so 1500000000999 ms becomes 1500000000, while
            // toCsv writes milliseconds.
            retVal.put("date", createdAt.getTime() / 1000);
            // putOpt leaves the key out while messageId is null.
            retVal.putOpt("message_id", messageId);
        } catch (JSONException e) {
            Carnival.getLogger().e(Global.LOG_TAG, "Error converting SessionEvent to JSON: " + e.getLocalizedMessage());
        }
        return retVal;
    }

    @Override
    public String toCsv() {
        // With no message ID set, string concatenation writes the text null as the last field.
        return "session," + name + ',' + createdAt.getTime() + ',' + messageId;
    }

    @Override
    public EventType getType() {
        return EventType.TYPE_SESSION;
    }
}
