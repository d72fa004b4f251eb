/*
 * Returns a per-install id: the stored unique_id if StringUtils.isStringValid accepts it,
 * otherwise a new random UUID that is saved and returned. Later calls return that same value until
 * the preferences are cleared.
 */
package com.obvifen.sdk.core.utils;

import com.obvifen.sdk.core.service.SharedPreferencesService;

import java.util.UUID;

public class DeviceUtils {
    /**
     * 设备唯一标识：首次生成后保存
     */
    public static String readUniqueId() {
        String uniqueId = SharedPreferencesService.getString("unique_id");
        if (!StringUtils.isStringValid(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
            SharedPreferencesService.setString("unique_id", uniqueId);
        }
        return uniqueId;
    }
}
