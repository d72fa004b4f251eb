/*
 * Parses the order answer and exposes code, msg_cn and content through opt getters, so absent
 * fields read as 0 or an empty string instead of throwing.
 */
package com.obvifen.sdk.entity.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单接口的返回
 */
public class ChargeBean extends JSONObject {

    public ChargeBean(String json) throws JSONException {
        super(json);
    }

    public int getCode() {
        return optInt("code");
    }

    public String getMsg_cn() {
        return optString("msg_cn");
    }

    public Content getContent() {
        return new Content(optJSONObject("content"));
    }

    public static class Content {
        private JSONObject content;

        /**
         * A missing content object becomes an empty one, so getOrder returns "" and getPaid
         * returns 0, which ChargeOrder treats as unpaid.
         */
        Content(JSONObject content) {
            this.content = content == null ? new JSONObject() : content;
        }

        public String getOrder() {
            return content.optString("order");
        }

        public int getPaid() {
            return content.optInt("paid");
        }
    }
}
