package com.belmenia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Registers the device with the push server when the engine starts. The server's record gives
 * the device id, kept in the SDK's preferences so that the next start registers the same device,
 * and the Google project id that messages for this app are sent from.
 */
class GCMHelper {

    private static final String PREFS_DEVICE_ID = "com.belmenia.sdk.DeviceId";

    private static GCMHelper instance;

    private String gcmProjectId;

    static GCMHelper getInstance() {
        if (instance == null) {
            instance = new GCMHelper();
        }
        return instance;
    }

    String getGcmProjectId() {
        return gcmProjectId;
    }

    /**
     * Queues the registration first on the executor, so the requests queued after it find the
     * device in the cache.
     */
    static void init(Context context, RunnableExecutor executor) {
        final SharedPreferences prefs = context.getSharedPreferences(Global.PREFS_KEY, Context.MODE_PRIVATE);
        String knownDeviceId = prefs.getString(PREFS_DEVICE_ID, null);
        executor.submit(new RequestRunnable.PostDeviceRunnable(Carnival.getInstance().getAppKey(), knownDeviceId,
                new RequestRunnable.ResponseHandler<Device>() {
                    @Override
                    public void onSuccess(int code, Device device) {
                        prefs.edit().putString(PREFS_DEVICE_ID, device.getDeviceId()).apply();
                        getInstance().gcmProjectId = device.toJson().optString("project_id", null);
                    }

                    @Override
                    public void onFailure(int code, Error error) {
                        Carnival.getLogger().e(Global.LOG_TAG, "Device registration failed: " + error.getMessage());
                    }
                }));
    }
}
