/*
 * Checks where QdShadowAccountManager sends Activity lifecycle calls, and what YSDKCallback does
 * with YSDK's remaining callbacks. forwardAll makes the same seven calls and returns the log
 * messages under one tag, so one helper serves both routes. While the login switch is the YSDK
 * one, the calls reach YSDKApi. Once it is set to OBVIFEN_LOGIN, they reach the parent manager,
 * logged under QdSdkManager, and YSDKApi logs nothing.
 */
package com.obvifen.sdk.shadowaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obvifen.sdk.SdkTestBase;
import com.obvifen.sdk.shadowaccount.config.YsdkConfig;
import com.obvifen.sdk.shadowaccount.config.YsdkStatusType;
import com.obvifen.sdk.shadowaccount.ysdk.YSDKCallback;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Lifecycle forwarding and YSDK's other callbacks. */
public class LifecycleAndCallbacksTest extends SdkTestBase {

    /**
     * Clears the log first so that only these seven calls are returned, in call order.
     */
    private List<String> forwardAll(QdShadowAccountManager sdk, String tag) {
        ShadowLog.clear();
        sdk.onDestroy(activity);
        sdk.onStop(activity);
        sdk.onResume(activity);
        sdk.onPause(activity);
        sdk.onRestart(activity);
        sdk.onNewIntent(new Intent());
        sdk.onActivityResult(1, 2, null);
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void lifecycleGoesToYsdkOrToTheParentByTheLoginSwitch() {
        QdShadowAccountManager sdk = initSdk("0");
        // onNewIntent reaches YSDK as handleIntent, and the onActivityResult log line carries only
        // the request and result codes.
        List<String> expectedYsdk = java.util.Arrays.asList("onDestroy", "onStop", "onResume", "onPause",
                "onRestart", "handleIntent", "onActivityResult 1 2");
        assertEquals(expectedYsdk, forwardAll(sdk, "YSDKApi"));
        assertTrue(ShadowLog.getLogsForTag("QdSdkManager").isEmpty());

        // Changed on the config without re-initialising: the route is chosen on each call from the
        // current switch.
        YsdkConfig.getInstance().setYsdkloginSwitchStatus(YsdkStatusType.OBVIFEN_LOGIN);
        List<String> expectedParent = java.util.Arrays.asList("onDestroy", "onStop", "onResume", "onPause",
                "onRestart", "onNewIntent", "onActivityResult 1 2");
        assertEquals(expectedParent, forwardAll(sdk, "QdSdkManager"));
        assertTrue(ShadowLog.getLogsForTag("YSDKApi").isEmpty());
    }

    @Test
    public void otherYsdkCallbacksOnlyComputeAndLog() {
        initSdk("0");
        // The bugly listener registered at init is a YSDKCallback, whose other callbacks are
        // called directly below.
        YSDKCallback callback = (YSDKCallback) YSDKApi.getBuglyListener();
        // The crash message ends in a timestamp of the form yyyy-MM-dd HH:mm:ss, and no extra
        // crash data is given.
        assertTrue(callback.OnCrashExtMessageNotify()
                .matches("new Upload extra crashing message for bugly on \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertNull(callback.OnCrashExtDataNotify());

        UserRelationRet relation = new UserRelationRet();
        // A relation result with null persons and one with a single empty PersonInfo only have to
        // return without throwing.
        callback.OnRelationNotify(relation);
        relation.persons = new Vector<>();
        relation.persons.add(new PersonInfo());
        callback.OnRelationNotify(relation);

        WakeupRet wakeup = new WakeupRet();
        wakeup.flag = 3301;
        callback.OnWakeupNotify(wakeup);

        ShadowLog.clear();
        PayRet pay = new PayRet();
        // A default PayRet, with payState 0, is logged as a successful payment under the
        // YSDKCallback tag.
        callback.OnPayNotify(pay);
        assertTrue(ShadowLog.getLogsForTag("YSDKCallback").get(0).msg.startsWith("用户成功支付"));
    }
}
