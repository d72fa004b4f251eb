/*
 * Parses the YSDK server-login answer: code and msg_cn at the top level, and uid, platform user
 * name, ticket, time, pwd and msg inside content.
 */
package com.obvifen.sdk.shadowaccount.entity.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * YSDK 服务端登录的返回
 */
public class QysdkLoginBean extends JSONObject {

    public QysdkLoginBean(String json) throws JSONException {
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
         * A missing content object becomes an empty one, so each string getter returns "" and
         * getTime returns 0; every getContent call builds a new Content.
         */
        Content(JSONObject content) {
            this.content = content == null ? new JSONObject() : content;
        }

        public String getUid() {
            return content.optString("uid");
        }

        public String getPlat_user_name() {
            return content.optString("plat_user_name");
        }

        public String getTicket() {
            return content.optString("ticket");
        }

        public long getTime() {
            return content.optLong("time");
        }

        public String getPwd() {
            return content.optString("pwd");
        }

        public String getMsg() {
            return content.optString("msg");
        }
    }
}
