/*
 * Answers the page's key lookups: "uid" gives the stored uid, while any other key or a missing uid
 * gives "".
 */
package com.obvifen.sdk.service;

import com.obvifen.sdk.config.UserConfig;

/**
 * 客服页面读取的用户信息
 */
public class QdUserInfo {
    public static String output(String key) {
        String uid = UserConfig.getInstance().getmUid();
        return "uid".equals(key) && uid != null ? uid : "";
    }
}
