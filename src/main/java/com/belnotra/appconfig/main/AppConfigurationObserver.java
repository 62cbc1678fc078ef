package com.belnotra.appconfig.main;

/**
 * Told on the main thread when AppConfiguration has loaded a newly downloaded configuration.
 */
public interface AppConfigurationObserver {
    void onConfigurationUpdated(AppConfiguration appConfiguration);
}
