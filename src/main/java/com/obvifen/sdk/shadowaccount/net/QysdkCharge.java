/*
 * Places an order through api/qysdk_charge.php using the current account and the stored YSDK login
 * data. getURLParam merges the common params, the account name and uid from UserConfig, the
 * YsdkSdkVeriInfoBean tokens, device identifiers and any extraParams, and then signs them. On
 * success onNext posts AcquirePayOrderSuccessWrap tagged qysdk_charge; otherwise it shows msg_cn
 * as a toast. RequestHelper.requestYSDKOrder supplies the order extras.
 */
package com.obvifen.sdk.shadowaccount.net;

import com.orhanobut.logger.Logger;
import com.obvifen.sdk.config.UserConfig;
import com.obvifen.sdk.core.config.InfoConfig;
import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.net.BaseRequest;
import com.obvifen.sdk.core.utils.DeviceUtils;
import com.obvifen.sdk.core.utils.RequestUtils;
import com.obvifen.sdk.core.utils.StringUtils;
import com.obvifen.sdk.core.utils.ToastUtils;
import com.obvifen.sdk.entity.eventbus.AcquirePayOrderSuccessWrap;
import com.obvifen.sdk.shadowaccount.config.YsdkConfig;
import com.obvifen.sdk.shadowaccount.entity.YsdkSdkVeriInfoBean;
import com.obvifen.sdk.shadowaccount.entity.net.QysdkChargeBean;
import com.obvifen.sdk.utils.RequestParamsUtils;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class QysdkCharge extends BaseRequest {

    public QysdkCharge() {
        super();
    }

    @Override
    public Map<String, String> getURLParam() {
        // 此处无gLoginKey需要另作处理
        if (!StringUtils.isStringValid(QdSdkConfig.getgLoginKey())) {
            // Without the login key the request cannot be signed, so no parameter map is returned.
            Logger.e("sdk params LoginKey is null");
            return null;
        }

        // 账号、YSDK登录信息及设备参数
        Map<String, String> specialParams = new HashMap<>();
        specialParams.putAll(RequestParamsUtils.getBaseCommonParams());
        String account = UserConfig.getInstance().getmCurrentUsername();
        String uid = UserConfig.getInstance().getmUid();
        specialParams.put("plat_user_name", account);
        specialParams.put("uid", uid);
        // There is no null check here, so YsdkConfig.setYsdkSdkVeriInfo must have run before this
        // request builds its parameters.
        final YsdkSdkVeriInfoBean ysdkSdkVeriInfo = YsdkConfig.getInstance().getYsdkSdkVeriInfo();
        specialParams.put("ysdk_login_type", ysdkSdkVeriInfo.getLoginMode());
        specialParams.put("access_token", ysdkSdkVeriInfo.getAccessToken());
        specialParams.put("pay_token", ysdkSdkVeriInfo.getPayToken());
        specialParams.put("pf", ysdkSdkVeriInfo.getPf());
        specialParams.put("pfkey", ysdkSdkVeriInfo.getPfKey());
        specialParams.put("openid", ysdkSdkVeriInfo.getOpenId());
        specialParams.put("deviceid", InfoConfig.deviceId);
        specialParams.put("androidid", InfoConfig.androidId);
        specialParams.put("device_system_version", InfoConfig.systemVersion);
        specialParams.put("unique_id", DeviceUtils.readUniqueId());

        // The extras go in after the fixed fields, so an extra key such as uid or openid replaces
        // the value set above. The merged result is what gets signed.
        if (extraParams != null) {
            specialParams.putAll(extraParams);
        }
        // Only the keys put so far are covered by the signature. Keys added after this line are
        // sent but not signed.
        specialParams.put("ticket", RequestUtils.buildSign(specialParams, QdSdkConfig.getgLoginKey()));
        // imei不参与签名
        specialParams.put("imei", "default");
        return specialParams;
    }

    @Override
    protected void addExtraParams(Map params) {
        super.addExtraParams(params);
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
    }

    @Override
    public void onNext(JSONObject object) {
        super.onNext(object);
        QysdkChargeBean bean = (QysdkChargeBean) object;
        // The bean receives the same extras that were sent, so the success event carries the order
        // info alongside the response.
        bean.setInfo(extraParams);
        // Both 0 and 1000 count as success. For example, code 1000 posts the event, while code 1
        // shows msg_cn.
        if (bean.getCode() == 0 || 1000 == bean.getCode()) {
            // 成功
            EventBus.getDefault().post(new AcquirePayOrderSuccessWrap("qysdk_charge", bean));
        } else {
            // 失败
            ToastUtils.show(bean.getMsg_cn());
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public ResponseBody apply(ResponseBody responseBody) throws Exception {
        String stringResponse = responseBody.string();

        Logger.d("后台返回的原始数据 responseBody = " + stringResponse);

        // The body was consumed by string(), so the same text is wrapped in a new ResponseBody.
        return ResponseBody.create(MediaType.parse(stringResponse), stringResponse);
    }

    @Override
    protected String getURLAction() {
        return "api/qysdk_charge.php";
    }
}
