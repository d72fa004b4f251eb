/*
 * Builds the parameters that every request starts from: the configured app id and the current Unix
 * time in seconds.
 */
package com.obvifen.sdk.utils;

import com.obvifen.sdk.core.config.QdSdkConfig;

import java.util.HashMap;
import java.util.Map;

public class RequestParamsUtils {
    /**
     * 每个请求都带的参数
     */
    public static Map<String, String> getBaseCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("appid", QdSdkConfig.getgAppId());
        // Integer division drops the milliseconds, e.g. 1234567890123 ms gives "1234567890".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }
}
