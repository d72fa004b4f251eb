/*
 * Fetches the login and payment switches from api/client_ini_switch.php and stores them in
 * YsdkConfig. apply reshapes the reply: it reads conetents.switch_qysdk and builds a flat JSON
 * object with code, msg_en, status, ysdk_charge_status and announcement, which onNext then
 * receives as a ClientIniSwitchBean. onNext sets both switches on every call, so the latest reply
 * replaces earlier values, including a pay switch set by ChannelConfSwitch.
 */
package com.obvifen.sdk.shadowaccount.net;

import com.orhanobut.logger.Logger;
import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.net.BaseRequest;
import com.obvifen.sdk.core.utils.RequestUtils;
import com.obvifen.sdk.core.utils.StringUtils;
import com.obvifen.sdk.shadowaccount.config.YsdkConfig;
import com.obvifen.sdk.shadowaccount.config.YsdkStatusType;
import com.obvifen.sdk.shadowaccount.entity.net.ClientIniSwitchBean;
import com.obvifen.sdk.utils.RequestParamsUtils;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景切换请求
 * <p>
 */
public class ClientIniSwitch extends BaseRequest {

    public ClientIniSwitch() {
        super();
    }

    @Override
    public void onNext(JSONObject object) {
        super.onNext(object);
        ClientIniSwitchBean bean = (ClientIniSwitchBean) object;

        int status = bean.getStatus();
        int yStatus = bean.getYsdk_charge_status();
        String anMsg = bean.getAnnouncement();

        // status 1 selects OBVIFEN_LOGIN and stores the announcement. Any other value returns to
        // YSDK_LOGIN and keeps whatever announcement was stored before.
        if (status == 1) {
            YsdkConfig.getInstance().setYsdkloginSwitchStatus(YsdkStatusType.OBVIFEN_LOGIN);
            YsdkConfig.getInstance().setShowAnnouncementStr(anMsg);
        } else {
            YsdkConfig.getInstance().setYsdkloginSwitchStatus(YsdkStatusType.YSDK_LOGIN);
        }

        // 1 gives OBVIFEN_PAY and anything else gives YSDK_PAY. With status 1 and
        // ysdk_charge_status 0, isObvifenPay is still true because OBVIFEN_LOGIN implies it.
        if (yStatus == 1) {
            YsdkConfig.getInstance().setYsdkPaySwitchStatus(YsdkStatusType.OBVIFEN_PAY);
        } else {
            YsdkConfig.getInstance().setYsdkPaySwitchStatus(YsdkStatusType.YSDK_PAY);
        }
    }

    @Override
    public Map<String, String> getURLParam() {
        // 此处无gLoginKey需要另作处理
        if (!StringUtils.isStringValid(QdSdkConfig.getgLoginKey())) {
            Logger.e("sdk params LoginKey is null");
            return null;
        }

        Map<String, String> specialParams = new HashMap<>();
        specialParams.putAll(RequestParamsUtils.getBaseCommonParams());
        specialParams.put("action", "switch_qysdk");
        // The signature is computed over the common params plus action=switch_qysdk, so it must be
        // added after them.
        specialParams.put("ticket", RequestUtils.buildSign(specialParams, QdSdkConfig.getgLoginKey()));
        return specialParams;
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
    }

    @Override
    public ResponseBody apply(ResponseBody responseBody) throws Exception {
        String stringResponse = responseBody.string();

        Logger.d("后台返回的原始数据 responseBody = " + stringResponse);

        JSONObject root = new JSONObject(stringResponse);
        JSONObject container = new JSONObject();

        // getJSONObject throws JSONException when either nested object is missing, so apply fails
        // as a whole. Missing leaf values below it fall back through getJsonValue.
        JSONObject conetents = root.getJSONObject("conetents");
        JSONObject switch_qysdk = conetents.getJSONObject("switch_qysdk");

        container.put("code", getJsonValue(root, "code"));
        container.put("msg_en", getJsonValue(root, "msg_en"));
        container.put("status", getJsonValue(switch_qysdk, "status"));
        container.put("ysdk_charge_status", getJsonValue(switch_qysdk, "ysdk_charge_status"));
        container.put("announcement", getJsonValue(switch_qysdk, "announcement"));

        // Unlike ChannelConfSwitch, the rewritten body is created with a null content type.
        return ResponseBody.create(null, container.toString());
    }

    /**
     * opt returns null for an absent key, and that null is replaced so the container always gets
     * all five keys. JSONObject.put with null would remove the key instead.
     */
    private Object getJsonValue(JSONObject root, String key) throws JSONException {
        Object o = root.opt(key);

        if (o == null) {
            o = "";
        }

        return o;
    }

    @Override
    protected String getURLAction() {
        return "api/client_ini_switch.php";
    }
}
