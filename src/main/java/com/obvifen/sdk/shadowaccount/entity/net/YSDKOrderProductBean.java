/*
 * Holds the delivery answer as a plain JSONObject; malformed text makes the constructor throw
 * JSONException.
 */
package com.obvifen.sdk.shadowaccount.entity.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * YSDK 通知发货的返回
 */
public class YSDKOrderProductBean extends JSONObject {

    public YSDKOrderProductBean(String json) throws JSONException {
        super(json);
    }
}
