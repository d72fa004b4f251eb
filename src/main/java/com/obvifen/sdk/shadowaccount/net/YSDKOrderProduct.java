/*
 * Notifies notify/qysdk_notify_url.php that a YSDK order should be delivered. The caller fills the
 * public mSpecialParams map before the request runs. getURLParam merges that map over the common
 * params and signs the result with Md5Utils.buildSign. apply only logs the reply.
 */
package com.obvifen.sdk.shadowaccount.net;

import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.log.QdJvLog;
import com.obvifen.sdk.core.net.BaseRequest;
import com.obvifen.sdk.core.utils.Md5Utils;
import com.obvifen.sdk.utils.RequestParamsUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * YSDK 通知发货
 * <p>
 */
public class YSDKOrderProduct extends BaseRequest {

    private String TAG = YSDKOrderProduct.class.getSimpleName();
    /**
     * This map must be assigned before getURLParam runs, because it is merged with putAll without
     * a null check. Its keys replace common params with the same name.
     */
    public Map<String, String> mSpecialParams;

    @Override
    public void onNext(JSONObject object) {
        super.onNext(object);
    }

    @Override
    protected void addExtraParams(Map params) {
        super.addExtraParams(params);
    }

    @Override
    public Map<String, String> getURLParam() {
        Map<String, String> specialParams = new HashMap<>();
        specialParams.putAll(RequestParamsUtils.getBaseCommonParams());
        specialParams.putAll(mSpecialParams);
        specialParams.put("ticket", Md5Utils.buildSign(specialParams, QdSdkConfig.getgLoginKey()));

        return specialParams;
    }

    @Override
    public ResponseBody apply(ResponseBody responseBody) throws Exception {
        String stringResponse = responseBody.string();

        QdJvLog.debug(TAG, "后台返回的原始数据 responseBody = " + stringResponse);

        // A reply of exactly "success" adds only a debug line. No replacement body is returned in
        // either case.
        if (stringResponse.equals("success")) {
            QdJvLog.debug(TAG, "后台发放商品返回正常");
        }

        return null;
    }

    @Override
    protected String getURLAction() {
        return "notify/qysdk_notify_url.php";
    }
}
