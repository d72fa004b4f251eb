/*
 * Fetches the payment switch from api/channel_conf_switch.php and applies it to the shared
 * YsdkConfig. getURLParam builds the signed parameters. apply logs the raw body and passes the
 * same text on. onNext receives the response as a ChannelConfSwitchBean, updates the pay switch
 * from charge_switch and then posts StartPayWrap.
 */
package com.obvifen.sdk.shadowaccount.net;

import com.orhanobut.logger.Logger;
import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.net.BaseRequest;
import com.obvifen.sdk.core.utils.RequestUtils;
import com.obvifen.sdk.core.utils.StringUtils;
import com.obvifen.sdk.shadowaccount.config.YsdkConfig;
import com.obvifen.sdk.shadowaccount.config.YsdkStatusType;
import com.obvifen.sdk.shadowaccount.entity.eventbus.StartPayWrap;
import com.obvifen.sdk.shadowaccount.entity.net.ChannelConfSwitchBean;
import com.obvifen.sdk.utils.RequestParamsUtils;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道支付配置切换请求
 * <p>
 */
public class ChannelConfSwitch extends BaseRequest {

    public ChannelConfSwitch() {
        super();
    }

    @Override
    public void onNext(JSONObject object) {
        super.onNext(object);
        ChannelConfSwitchBean bean = (ChannelConfSwitchBean) object;

        String chargeSwitch = bean.getMessage().getCharge_switch();

        // "1" selects OBVIFEN_PAY and "0" selects YSDK_PAY. Any other value leaves the earlier pay
        // switch as it was. isObvifenPay stays true under OBVIFEN_LOGIN whatever is set here.
        if (chargeSwitch.equals("1")) {
            YsdkConfig.getInstance().setYsdkPaySwitchStatus(YsdkStatusType.OBVIFEN_PAY);
        } else if (chargeSwitch.equals("0")) {
            YsdkConfig.getInstance().setYsdkPaySwitchStatus(YsdkStatusType.YSDK_PAY);
        }

        // This is posted whatever charge_switch held, so a StartPayWrap follows every response
        // that reaches onNext, even when the switch did not change.
        EventBus.getDefault().post(new StartPayWrap());
    }

    @Override
    public Map<String, String> getURLParam() {
        // 此处无gLoginKey需要另作处理
        if (!StringUtils.isStringValid(QdSdkConfig.getgLoginKey())) {
            // A signature cannot be built without the login key, so no parameter map is returned.
            Logger.e("sdk params LoginKey is null");
            return null;
        }

        Map<String, String> specialParams = new HashMap<>();
        specialParams.putAll(RequestParamsUtils.getBaseCommonParams());
        specialParams.put("ac", "getStatus");
        // The signature covers the common params plus ac=getStatus. It goes in last so that
        // everything before it is signed.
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

        // string() consumes the body, so the same text is wrapped in a new ResponseBody with the
        // original content type for later parsing.
        return ResponseBody.create(responseBody.contentType(), stringResponse);
    }

    private Object getJsonValue(JSONObject root, String key) throws JSONException {
        Object o = root.opt(key);

        if (o == null) {
            o = "";
        }

        return o;
    }

    @Override
    protected String getURLAction() {
        return "api/channel_conf_switch.php";
    }
}
