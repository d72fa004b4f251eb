/*
 * Parses the payment-channel answer and reads content.channels as a list of strings.
 */
package com.obvifen.sdk.entity.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选支付渠道的返回
 */
public class AndroidPayChannelBean extends JSONObject {

    public AndroidPayChannelBean(String json) throws JSONException {
        super(json);
    }

    /**
     * Builds a new list on each call; a missing content object or channels array gives an empty
     * list rather than null, e.g. {"content":{}} yields [].
     */
    public List<String> getChannels() {
        List<String> channels = new ArrayList<>();
        JSONObject content = optJSONObject("content");
        JSONArray array = content == null ? null : content.optJSONArray("channels");
        for (int i = 0; array != null && i < array.length(); i++) {
            channels.add(array.optString(i));
        }
        return channels;
    }
}
