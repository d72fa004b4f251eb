/*
 * Reads and writes the SDK's private preferences file obvifen_sdk through the application context
 * from QdSdkManager, so every call needs init to have run. Writes use apply(), which updates the
 * in-memory values at once and writes to disk in the background, so a read right after a write
 * sees the new value. Strings default to empty, first_in and first_login to true, auto_login to
 * false and play_time to 0. The token-style accessors are thin named wrappers over getString and
 * setString.
 */
package com.obvifen.sdk.core.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvifen.sdk.QdSdkManager;

/**
 * SDK 本地状态：首次进入、首次登录、自动登录、YSDK 登录信息、游戏时长
 */
public class SharedPreferencesService {

    /**
     * Looked up on each call, not cached.
     */
    private static SharedPreferences prefs() {
        return QdSdkManager.getContext().getSharedPreferences("obvifen_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key gives "" rather than null.
        return prefs().getString(key, "");
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static void setStatus(String key, Status status) {
        // Status.YES is stored as true and NO as false.
        prefs().edit().putBoolean(key, status == Status.YES).apply();
    }

    public static boolean isFirstIn() {
        // true until setFirstIn(Status.NO) has been stored.
        return prefs().getBoolean("first_in", true);
    }

    public static void setFirstIn(Status status) {
        setStatus("first_in", status);
    }

    public static boolean isFirstLogin() {
        return prefs().getBoolean("first_login", true);
    }

    public static void setFirstLoginStatus(Status status) {
        setStatus("first_login", status);
    }

    public static boolean isAutoLogin() {
        return prefs().getBoolean("auto_login", false);
    }

    public static void setAutoLoginStatus(Status status) {
        setStatus("auto_login", status);
    }

    public static long getPlayTime() {
        // Total played milliseconds across sessions; QdSdkManager.endAntiAddict adds each finished
        // session to it.
        return prefs().getLong("play_time", 0);
    }

    public static void setPlayTime(long playTime) {
        prefs().edit().putLong("play_time", playTime).apply();
    }

    public static String getYsdkAccessTokenString() {
        return getString("ysdk_access_token");
    }

    public static void setYsdkAccessTokenString(String value) {
        setString("ysdk_access_token", value);
    }

    public static String getYsdkPayTokenString() {
        return getString("ysdk_pay_token");
    }

    public static void setYsdkPayTokenString(String value) {
        setString("ysdk_pay_token", value);
    }

    public static String getYsdkPfString() {
        return getString("ysdk_pf");
    }

    public static void setYsdkPfString(String value) {
        setString("ysdk_pf", value);
    }

    public static String getYsdkPfKeyString() {
        return getString("ysdk_pf_key");
    }

    public static void setYsdkPfKeyString(String value) {
        setString("ysdk_pf_key", value);
    }

    public static String getYsdkOpenidString() {
        return getString("ysdk_openid");
    }

    public static void setYsdkOpenidString(String value) {
        setString("ysdk_openid", value);
    }

    public static String getYsdkLoginTypeString() {
        return getString("ysdk_login_type");
    }

    public static void setYsdkLoginTypeString(String value) {
        setString("ysdk_login_type", value);
    }
}
