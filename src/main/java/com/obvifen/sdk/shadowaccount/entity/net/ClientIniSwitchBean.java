/*
 * Reads status, ysdk_charge_status and announcement from the switch answer; absent fields give 0
 * for the two ints and "" for the text.
 */
package com.obvifen.sdk.shadowaccount.entity.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景切换接口的返回（ClientIniSwitch.apply 整理后的数据）
 */
public class ClientIniSwitchBean extends JSONObject {

    public ClientIniSwitchBean(String json) throws JSONException {
        super(json);
    }

    public int getStatus() {
        return optInt("status");
    }

    public int getYsdk_charge_status() {
        return optInt("ysdk_charge_status");
    }

    public String getAnnouncement() {
        return optString("announcement");
    }
}
