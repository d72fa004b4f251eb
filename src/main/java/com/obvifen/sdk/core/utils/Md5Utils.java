/*
 * Builds request signatures: the lowercase hex MD5 of the sorted key=value pairs followed by the
 * login key.
 */
package com.obvifen.sdk.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class Md5Utils {
    /**
     * 签名：除 ticket 和 imei 外的参数按键排序，拼成 k1=v1&k2=v2&key=登录密钥，取 md5
     */
    public static String buildSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in String order, so the result doesn't depend on the caller's map
        // order; entries with null values, ticket and imei are skipped, e.g. {b=2, a=1, ticket=t}
        // with key K signs "a=1&b=2&key=K".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() != null && !entry.getKey().equals("ticket") && !entry.getKey().equals("imei")) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(key);
        return md5(sb.toString());
    }

    private static String md5(String str) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so the 16 digest bytes always give 32 lowercase hex
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
