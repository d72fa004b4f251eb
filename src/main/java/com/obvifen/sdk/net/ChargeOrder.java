/*
 * Places an order for the game's payment and reports the outcome to the pay callback given at
 * construction. Its parameters combine the common ones, the game's extra map, the session from
 * UserConfig and the first channel from AndroidPayChannel, then they are signed. A code 1000
 * answer posts AcquirePayOrderSuccessWrap and then calls success only when content.paid is 1.
 */
package com.obvifen.sdk.net;

import com.obvifen.sdk.config.UserConfig;
import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.net.BaseRequest;
import com.obvifen.sdk.core.protocol.IQdPayCallback;
import com.obvifen.sdk.core.utils.RequestUtils;
import com.obvifen.sdk.core.utils.ToastUtils;
import com.obvifen.sdk.entity.PayInfoBean;
import com.obvifen.sdk.entity.eventbus.AcquirePayOrderSuccessWrap;
import com.obvifen.sdk.entity.net.ChargeBean;
import com.obvifen.sdk.utils.RequestParamsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * SDK 自己的下单请求，结果告诉游戏的支付回调
 */
public class ChargeOrder extends BaseRequest {

    private PayInfoBean payInfo;
    private IQdPayCallback callback;

    public ChargeOrder(PayInfoBean payInfo, IQdPayCallback callback) {
        this.payInfo = payInfo;
        this.callback = callback;
    }

    @Override
    public void onNext(JSONObject object) {
        super.onNext(object);
        // Because of this cast, the answer must be parsed as ChargeBean or a subclass; any other
        // JSONObject throws ClassCastException.
        ChargeBean bean = (ChargeBean) object;
        if (bean.getCode() != 1000) {
            ToastUtils.show(bean.getMsg_cn());
            callback.fail(bean.getMsg_cn());
            return;
        }
        EventBus.getDefault().post(new AcquirePayOrderSuccessWrap(payInfo.getType(), bean));
        if (bean.getContent().getPaid() == 1) {
            callback.success(bean.getContent().getOrder());
        } else {
            // The order id follows a colon, e.g. "unpaid: 123"; SdkTestBase's payCallback keeps
            // only "unpaid".
            callback.fail("unpaid: " + bean.getContent().getOrder());
        }
    }

    @Override
    public Map<String, String> getURLParam() {
        Map<String, String> specialParams = new HashMap<>();
        specialParams.putAll(RequestParamsUtils.getBaseCommonParams());
        // Added after the common parameters and before the fixed ones, so extra can override appid
        // or time but not uid, plat_user_name, type, pay_channel or ticket.
        specialParams.putAll(payInfo.getExtra());
        List<String> channels = AndroidPayChannel.getChannels();
        specialParams.put("uid", UserConfig.getInstance().getmUid());
        specialParams.put("plat_user_name", UserConfig.getInstance().getmCurrentUsername());
        specialParams.put("type", payInfo.getType());
        // With no channels yet, e.g. before AndroidPayChannel has answered, pay_channel maps to
        // null.
        specialParams.put("pay_channel", channels.isEmpty() ? null : channels.get(0));
        specialParams.put("ticket", RequestUtils.buildSign(specialParams, QdSdkConfig.getgLoginKey()));
        return specialParams;
    }

    @Override
    protected String getURLAction() {
        return "api/charge.php";
    }
}
