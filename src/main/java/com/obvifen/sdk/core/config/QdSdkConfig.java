/*
 * Static SDK settings, filled in by load() from the properties file and the orientation that init
 * passes. The getters return null, or false for the float-window flag, until load runs, and each
 * later load replaces every field.
 */
package com.obvifen.sdk.core.config;

import java.util.Properties;

/**
 * SDK 配置，来自初始化参数和 assets/obvifen_sdk.properties
 */
public class QdSdkConfig {
    /**
     * Asset name that QdSdkManager.init opens.
     */
    public static final String SETTINGS_FILE = "obvifen_sdk.properties";

    private static String gAppId;
    private static String gLoginKey;
    private static String gServerUrl;
    private static String gServiceUrl;
    private static boolean gOpenFloatWindow;
    private static String gOrientation;

    public static void load(Properties settings, String orientation) {
        // Keys missing from the file leave the matching field null.
        gAppId = settings.getProperty("app_id");
        gLoginKey = settings.getProperty("login_key");
        gServerUrl = settings.getProperty("server_url");
        gServiceUrl = settings.getProperty("service_url");
        // Only "true", in any letter case, gives true; a missing key or any other text gives
        // false.
        gOpenFloatWindow = Boolean.parseBoolean(settings.getProperty("open_float_window"));
        gOrientation = orientation;
    }

    public static String getgAppId() {
        return gAppId;
    }

    public static String getgLoginKey() {
        return gLoginKey;
    }

    public static String getgServerUrl() {
        return gServerUrl;
    }

    public static String getgServiceUrl() {
        return gServiceUrl;
    }

    public static boolean isOpenFloatWindow() {
        return gOpenFloatWindow;
    }

    public static String getgOrientation() {
        return gOrientation;
    }
}
