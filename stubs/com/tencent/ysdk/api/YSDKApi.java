// Stand-in for the outside YSDK SDK (app-store sign-in/pay/anti-addiction service),
// written for this project's build and tests.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

/**
 * Static entry point. Keeps listeners and one login record in memory.
 * Every call writes one Log.d line with tag "YSDKApi".
 */
public final class YSDKApi {
    private static final String TAG = "YSDKApi";

    /** flag set by getLoginRecord when there is no record. */
    public static final int FLAG_NO_RECORD = 3000;

    private static final Object LOCK = new Object();

    private static volatile UserListener userListener;
    private static volatile BuglyListener buglyListener;
    private static volatile AntiAddictListener antiAddictListener;
    private static volatile AntiRegisterWindowCloseListener antiRegisterWindowCloseListener;
    private static volatile boolean rechargePaid;

    /** Kept login record; guarded by LOCK. */
    private static Record record;

    private YSDKApi() {
    }

    /** One signed-in stand-in account. */
    private static final class Record {
        final int platform;
        final String openId;
        final String pf;
        final String pfKey;
        final String accessToken;
        final String payToken;

        Record(int platform, String openId, String pf, String pfKey,
                String accessToken, String payToken) {
            this.platform = platform;
            this.openId = openId;
            this.pf = pf;
            this.pfKey = pfKey;
            this.accessToken = accessToken;
            this.payToken = payToken;
        }

        void copyTo(UserLoginRet ret) {
            ret.ret = 0;
            ret.flag = 0;
            ret.msg = "success";
            ret.platform = platform;
            ret.open_id = openId;
            ret.pf = pf;
            ret.pf_key = pfKey;
            ret.setAccessToken(accessToken);
            ret.setPayToken(payToken);
        }
    }

    /**
     * In this stub each lifecycle call only writes a log line, unlike YSDK, where these calls
     * drive the SDK's own handling of the Activity.
     */
    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public static void handleIntent(Intent intent) {
        Log.d(TAG, "handleIntent");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void setUserListener(UserListener listener) {
        Log.d(TAG, "setUserListener");
        userListener = listener;
    }

    public static UserListener getUserListener() {
        return userListener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        Log.d(TAG, "setBuglyListener");
        buglyListener = listener;
    }

    public static BuglyListener getBuglyListener() {
        return buglyListener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        Log.d(TAG, "setAntiAddictListener");
        antiAddictListener = listener;
    }

    public static AntiAddictListener getAntiAddictListener() {
        return antiAddictListener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        Log.d(TAG, "setAntiRegisterWindowCloseListener");
        antiRegisterWindowCloseListener = listener;
    }

    public static AntiRegisterWindowCloseListener getAntiRegisterWindowCloseListener() {
        return antiRegisterWindowCloseListener;
    }

    /**
     * Copies the kept login record into ret and returns 0.
     * Without a record sets ret 1, flag 3000 and returns 1.
     */
    public static int getLoginRecord(UserLoginRet ret) {
        Record current;
        synchronized (LOCK) {
            current = record;
        }
        Log.d(TAG, "getLoginRecord " + (current != null));
        if (current == null) {
            ret.ret = 1;
            ret.flag = FLAG_NO_RECORD;
            ret.msg = "no login record";
            return ret.ret;
        }
        current.copyTo(ret);
        return 0;
    }

    /**
     * Signs in a fixed stand-in account of the platform with fresh tokens,
     * keeps it and tells the user listener (ret 0, flag 0).
     */
    public static void login(ePlatform platform) {
        // This stub signs in a fixed account at once and calls the listener synchronously, whereas
        // YSDK opens QQ or WeChat sign-in and reports back later.
        Log.d(TAG, "login " + platform);
        boolean qq = platform == ePlatform.QQ;
        Record created = new Record(
                qq ? ePlatform.QQ.val() : ePlatform.WX.val(),
                qq ? "standin_qq_openid" : "standin_wx_openid",
                qq ? "desktop_m_qq" : "desktop_m_wx",
                qq ? "standin_qq_pfkey" : "standin_wx_pfkey",
                UUID.randomUUID().toString(),
                UUID.randomUUID().toString());
        synchronized (LOCK) {
            record = created;
        }
        UserListener listener = userListener;
        if (listener != null) {
            UserLoginRet ret = new UserLoginRet();
            created.copyTo(ret);
            listener.OnLoginNotify(ret);
        }
    }

    /** Drops the login record. */
    public static void logout() {
        Log.d(TAG, "logout");
        synchronized (LOCK) {
            record = null;
        }
    }

    /**
     * Answers through listener: unpaid (payState 1) unless
     * setRechargePaid(true) was called, then paid (payState 0).
     */
    public static void recharge(String offerId, String amount, boolean isCanChange,
            byte[] appResData, String ysdkExt, PayListener listener) {
        // This stub ignores offerId, isCanChange, appResData and ysdkExt, and answers at once with
        // a fixed state instead of opening YSDK's payment screen.
        Log.d(TAG, "recharge " + amount);
        PayRet ret = new PayRet();
        ret.ret = 0;
        ret.flag = 0;
        if (rechargePaid) {
            ret.payState = 0;
            ret.msg = "paid";
        } else {
            ret.payState = 1;
            ret.msg = "unpaid";
        }
        if (listener != null) {
            listener.OnPayNotify(ret);
        }
    }

    /** For tests: makes recharge answer paid (true) or unpaid (false). */
    public static void setRechargePaid(boolean paid) {
        rechargePaid = paid;
    }

    public static void setAntiAddictGameStart() {
        Log.d(TAG, "setAntiAddictGameStart");
    }

    public static void setAntiAddictGameEnd() {
        Log.d(TAG, "setAntiAddictGameEnd");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.d(TAG, "reportAntiAddictExecute type=" + (ret == null ? "null" : String.valueOf(ret.type)));
    }
}
