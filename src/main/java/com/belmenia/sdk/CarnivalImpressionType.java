package com.belmenia.sdk;

/**
 * Kinds of message impression. The code becomes the name of the logged {@link SessionEvent}.
 */
public enum CarnivalImpressionType {
    IMPRESSION_TYPE_IN_APP_VIEW(2002);

    private final int code;

    CarnivalImpressionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
