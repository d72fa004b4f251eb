/*
 * Reads an order answer exactly like ChargeBean, plus an info map that the JSON never fills: it
 * stays null until setInfo stores the caller's map.
 */
package com.obvifen.sdk.shadowaccount.entity.net;

import com.obvifen.sdk.entity.net.ChargeBean;

import java.util.Map;

import org.json.JSONException;

/**
 * YSDK 下单的返回，info 为下单时的支付信息
 */
public class QysdkChargeBean extends ChargeBean {

    private Map<String, String> info;

    public QysdkChargeBean(String json) throws JSONException {
        super(json);
    }

    public Map<String, String> getInfo() {
        return info;
    }

    public void setInfo(Map<String, String> info) {
        this.info = info;
    }
}
