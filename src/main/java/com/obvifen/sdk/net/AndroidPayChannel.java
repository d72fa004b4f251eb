/*
 * Fetches the payment channels allowed for the logged-in uid and keeps them in a static list that
 * ChargeOrder reads when it builds an order.
 */
package com.obvifen.sdk.net;

import com.obvifen.sdk.config.UserConfig;
import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.net.BaseRequest;
import com.obvifen.sdk.core.utils.RequestUtils;
import com.obvifen.sdk.entity.net.AndroidPayChannelBean;
import com.obvifen.sdk.utils.RequestParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录后获取可选的支付渠道，保存给 SDK 自己的支付使用
 */
public class AndroidPayChannel extends BaseRequest {

    /**
     * Starts empty and is replaced, not changed in place, by each answer, so a list taken earlier
     * from getChannels keeps its old content.
     */
    private static List<String> sChannels = new ArrayList<>();

    public static List<String> getChannels() {
        return sChannels;
    }

    @Override
    public void onNext(JSONObject object) {
        super.onNext(object);
        // The cast needs the answer parsed as AndroidPayChannelBean, which is the class
        // AccountLogin passes when sending this request.
        sChannels = ((AndroidPayChannelBean) object).getChannels();
    }

    @Override
    public Map<String, String> getURLParam() {
        Map<String, String> specialParams = new HashMap<>();
        specialParams.putAll(RequestParamsUtils.getBaseCommonParams());
        specialParams.put("uid", UserConfig.getInstance().getmUid());
        specialParams.put("ticket", RequestUtils.buildSign(specialParams, QdSdkConfig.getgLoginKey()));
        return specialParams;
    }

    @Override
    protected String getURLAction() {
        return "api/android_pay_channel.php";
    }
}
