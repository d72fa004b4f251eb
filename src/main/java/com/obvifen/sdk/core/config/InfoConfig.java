/*
 * Static device fields that QdSdkManager.init writes; they are null until then.
 */
package com.obvifen.sdk.core.config;

/**
 * 设备信息，初始化时填充
 */
public class InfoConfig {
    public static String deviceId;
    public static String androidId;
    public static String systemVersion;
}
