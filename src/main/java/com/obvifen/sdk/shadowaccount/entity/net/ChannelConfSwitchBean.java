/*
 * Parses the channel configuration answer and reads message.charge_switch as a string.
 */
package com.obvifen.sdk.shadowaccount.entity.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道支付配置开关的返回
 */
public class ChannelConfSwitchBean extends JSONObject {

    public ChannelConfSwitchBean(String json) throws JSONException {
        super(json);
    }

    public Message getMessage() {
        return new Message(optJSONObject("message"));
    }

    public static class Message {
        private JSONObject message;

        /**
         * A missing message object becomes an empty one, so getCharge_switch returns "" rather
         * than throwing.
         */
        Message(JSONObject message) {
            this.message = message == null ? new JSONObject() : message;
        }

        public String getCharge_switch() {
            return message.optString("charge_switch");
        }
    }
}
