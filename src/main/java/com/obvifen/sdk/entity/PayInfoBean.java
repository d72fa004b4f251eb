/*
 * Carries a game's payment request: the extra map, stored as given and not copied, plus a type set
 * separately; ChargeOrder merges extra into its parameters and sends type.
 */
package com.obvifen.sdk.entity;

import java.util.Map;

/**
 * 游戏传入的支付信息，extra 至少含 price、exchange、sid
 */
public class PayInfoBean {
    private Map<String, String> extra;
    private String type;

    public PayInfoBean(Map<String, String> extra) {
        this.extra = extra;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
