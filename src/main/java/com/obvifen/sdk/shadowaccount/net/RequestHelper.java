/*
 * Static entry points that start the two YSDK-backed requests: ysdkLogin sends QysdkLogin and
 * requestYSDKOrder sends QysdkCharge with the order extras.
 */
package com.obvifen.sdk.shadowaccount.net;

import com.obvifen.sdk.core.net.BaseRequest;
import com.obvifen.sdk.core.utils.RequestUtils;
import com.obvifen.sdk.entity.PayInfoBean;
import com.obvifen.sdk.shadowaccount.entity.net.QysdkChargeBean;
import com.obvifen.sdk.shadowaccount.entity.net.QysdkLoginBean;

import java.util.Map;

/**
 * 请求辅助
 * <p>
 */
public class RequestHelper {

    public static void ysdkLogin() {
        // 使用YSDK登录信息登录
        BaseRequest request = new QysdkLogin();
        RequestUtils.sendRequest(request, QysdkLoginBean.class);
    }

    public static void requestYSDKOrder(String selectPayChannelType, PayInfoBean payInfoBean) {
        Map<String, String> extraParams = payInfoBean.getExtra();
        // ysdkVersion joins the extras, so it is merged into QysdkCharge's parameters and covered
        // by its signature.
        extraParams.put("ysdkVersion", "1.3.6");
        QysdkCharge request = new QysdkCharge();
        request.addExtraParams(extraParams);
        RequestUtils.sendRequest(request, QysdkChargeBean.class);
    }
}
