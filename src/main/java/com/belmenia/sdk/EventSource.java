package com.belmenia.sdk;

/**
 * Where a custom event comes from.
 */
public enum EventSource {
    SOURCE_CARNIVAL("carnival");

    private final String name;

    EventSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A null source is valid: events made without one are written to CSV as "null" and read back as null.
     */
    static boolean isNameValid(String name) {
        if (name == null) {
            return true;
        }
        for (EventSource source : values()) {
            if (source.name.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
