/*
 * Tests the two pay routes of QdShadowAccountManager after a YSDK login. loggedInSdk waits for
 * AndroidPayChannel to finish loading before it returns, and payInfo builds a PayInfoBean from a
 * price, an optional exchange rate and sid 3. With the charge switch off, pay goes to
 * YSDKApi.recharge with price times exchange. With charge_switch 1, it goes to the core billing,
 * whose answer the test backend decides.
 */
package com.obvifen.sdk.shadowaccount;

import static org.junit.Assert.assertEquals;

import com.obvifen.sdk.SdkTestBase;
import com.obvifen.sdk.entity.PayInfoBean;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Pay, on the YSDK side and on the SDK core's side. */
public class PayTest extends SdkTestBase {

    private QdShadowAccountManager loggedInSdk() {
        QdShadowAccountManager sdk = initSdk("0");
        YSDKApi.login(ePlatform.QQ);
        waitFor(eventSeen("login success ysdk"));
        waitFor(logged("AndroidPayChannel", "onComplete"));
        return sdk;
    }

    private PayInfoBean payInfo(String price, String exchange) {
        Map<String, String> extra = new HashMap<>();
        extra.put("price", price);
        // Leaving exchange out tests the default case: price 6 then recharges 6.
        if (exchange != null) {
            extra.put("exchange", exchange);
        }
        extra.put("sid", "3");
        return new PayInfoBean(extra);
    }

    @Test
    public void ysdkRechargesPriceTimesExchangeAndTellsItsOutcomeOnlyAPaidOneDelivered() {
        QdShadowAccountManager sdk = loggedInSdk();
        ShadowLog.clear();
        // 6 × 10 recharges 60; the stub answers unpaid, so nothing is delivered and the fail event
        // carries the PayRet's toString.
        sdk.pay(payInfo("6", "10"), payCallback);
        waitFor(logged("YSDKApi", "recharge"));
        assertEquals("recharge 60", ShadowLog.getLogsForTag("YSDKApi").get(0).msg);
        assertEquals(0, backend.deliveryCount());
        assertEquals("pay fail PayRet{ret=0, flag=0, payState=1, msg=unpaid}", events.get(events.size() - 1));

        ShadowLog.clear();
        sdk.pay(payInfo("6", null), payCallback);
        waitFor(logged("YSDKApi", "recharge"));
        assertEquals("recharge 6", ShadowLog.getLogsForTag("YSDKApi").get(0).msg);

        // Only a paid recharge is delivered: after one paid answer the backend counts one delivery
        // and pay succeeds.
        YSDKApi.setRechargePaid(true);
        sdk.pay(payInfo("6", "0.5"), payCallback);
        waitFor(logged("YSDKOrderProduct", "后台发放商品返回正常"));
        assertEquals(1, backend.deliveryCount());
        assertEquals("pay success", events.get(events.size() - 1));
    }

    @Test
    public void corePayReportsUnpaidUnlessTheBillingAnswerIsPaid() {
        backendSettings.setProperty("charge_switch", "1");
        QdShadowAccountManager sdk = loggedInSdk();
        PayInfoBean info = payInfo("6", "10");
        sdk.pay(info, payCallback);
        waitFor(eventSeen("pay fail unpaid"));
        // The core route marks the pay info with type ysdk, and it reports unpaid until the
        // backend is set to answer paid.
        assertEquals("ysdk", info.getType());

        backend.setPaidAnswer(true);
        sdk.pay(info, payCallback);
        waitFor(eventSeen("pay success"));
    }
}
