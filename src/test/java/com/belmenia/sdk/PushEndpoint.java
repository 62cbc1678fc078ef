package com.belmenia.sdk;

/**
 * Tests' way to the SDK's endpoint setting (Global is package-private).
 */
public final class PushEndpoint {
    private PushEndpoint() {
    }

    /** Also stops an engine an earlier test left running: each test's start begins without one, as a process does. */
    public static void set(String baseUrl) {
        Carnival.stopEngine();
        Global.setBaseURL(baseUrl);
    }

    /** The id the push server gave this device, or null until the started engine has registered it. */
    public static String deviceId() {
        Device device = Device.fromCache();
        return device == null ? null : device.getDeviceId();
    }
}
