package com.belnotra.androidhurricanesapp.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the layer and overlay keys of the app configuration ("wsi_Layer..." and
 * "wsi_Overlay...") to the names of the map SDK's raster layers and geo overlays.
 */
public class WeatherMappingConstant {

    private static final Map<String, String> WEATHER_CONFIG_VALUES = new HashMap<String, String>();

    static {
        // raster layers
        WEATHER_CONFIG_VALUES.put("wsi_LayerNone", "None");
        WEATHER_CONFIG_VALUES.put("wsi_LayerRadar", "RadarSmooth");
        WEATHER_CONFIG_VALUES.put("wsi_LayerSatellite", "Satellite");
        WEATHER_CONFIG_VALUES.put("wsi_LayerRadarSatellite", "RadarSatellite");
        // geo overlays
        WEATHER_CONFIG_VALUES.put("wsi_OverlayStormTracks", "StormTracks");
        WEATHER_CONFIG_VALUES.put("wsi_OverlayWatchesWarnings", "WatchesWarnings");
        WEATHER_CONFIG_VALUES.put("wsi_OverlayLightning", "Lightning");
        WEATHER_CONFIG_VALUES.put("wsi_OverlayFronts", "Fronts");
    }

    /**
     * Returns the map SDK's layer or overlay name for a configuration key, or null for a key
     * that names none.
     */
    public static String getWeatherConfigValue(String configKey) {
        return WEATHER_CONFIG_VALUES.get(configKey);
    }
}
