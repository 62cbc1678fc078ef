package com.belmenia.sdk;

/**
 * Tests' way to the SDK's endpoint setting (Global is package-private).
 */
public final class PushEndpoint {
    private PushEndpoint() {
    }

    public static void set(String baseUrl) {
        Global.setBaseURL(baseUrl);
    }
}
