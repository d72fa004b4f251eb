/*
 * Receives YSDK callbacks for login, wake-up, relation, crash reporting, payment and
 * anti-addiction notices, tied to the activity it is built with. A successful login (flag 0) saves
 * the credentials to YsdkConfig and SharedPreferencesService and then asks RequestHelper to log in
 * on the server. Any other login flag reports fail to the login callback held by CallbackManager.
 * Login-limit and time-limit notices both go through executeInstruction, which shows a dialog that
 * cannot be cancelled and reports the execution back to YSDK. A static flag shared by all
 * instances stops a second anti-addiction dialog from opening while one is still on screen.
 */
package com.obvifen.sdk.shadowaccount.ysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.obvifen.sdk.core.service.SharedPreferencesService;
import com.obvifen.sdk.core.service.Status;
import com.obvifen.sdk.core.utils.ToastUtils;
import com.obvifen.sdk.feature.CallbackManager;
import com.obvifen.sdk.shadowaccount.QdShadowAccountManager;
import com.obvifen.sdk.shadowaccount.config.YsdkConfig;
import com.obvifen.sdk.shadowaccount.net.RequestHelper;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener {

    private String TAG = YSDKCallback.class.getSimpleName();
    /**
     * Credentials from the last successful login on this instance; they stay empty strings until a
     * flag 0 login arrives.
     */
    private String openId = "";
    private String pf = "";
    private String pfKey = "";
    private String payToken = "";
    private String accessToken = "";
    private String loginMode = "";
    /**
     * Parent context for the anti-addiction dialogs, so it must still be a live activity when a
     * notice arrives.
     */
    public Activity mainActivity;

    public YSDKCallback(Activity activity) {
        mainActivity = activity;
    }

    /** 登录回调接口 */
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        Log.d(TAG, "OnLoginNotify ret.toString = " + ret.toString());
        boolean loginSuccess = true;
        // Only flag 0 stores credentials. Every other flag ends in the login callback's fail().
        switch (ret.flag) {
            case 0: // 登陆成功
                // Auto-login is marked YES before the server login request is sent, not after it
                // succeeds.
                SharedPreferencesService.setAutoLoginStatus(Status.YES);
                // 存储登录信息
                loginMode = ret.platform == ePlatform.QQ.val() ? "qq" : "weixin";
                // The config receives the whole login result together with the mode string,
                // separate from the field copies below.
                YsdkConfig.getInstance().setYsdkSdkVeriInfo(ret, loginMode);
                openId = ret.open_id;
                pf = ret.pf;
                pfKey = ret.pf_key;
                accessToken = ret.getAccessToken();
                payToken = ret.getPayToken();
                // The tokens are persisted so later sessions can read them, while the fields above
                // hold them only for this instance.
                SharedPreferencesService.setYsdkAccessTokenString(accessToken);
                SharedPreferencesService.setYsdkOpenidString(openId);
                SharedPreferencesService.setYsdkPayTokenString(payToken);
                SharedPreferencesService.setYsdkPfKeyString(pfKey);
                SharedPreferencesService.setYsdkPfString(pf);
                SharedPreferencesService.setYsdkLoginTypeString(loginMode);

                // 请求服务端登录
                RequestHelper.ysdkLogin();
                break;
            case 1001: // QQ 用户取消授权
                loginSuccess = false;
                ToastUtils.show("\u7528\u6237\u53d6\u6d88\u6388\u6743\uff0c\u8bf7\u91cd\u8bd5");
                break;
            case 1002: // QQ 登录失败
                loginSuccess = false;
                ToastUtils.show("QQ\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                break;
            case 1003: // QQ 登录异常
                loginSuccess = false;
                ToastUtils.show("QQ\u767b\u5f55\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                break;
            case 1004: // 未安装手机QQ
                loginSuccess = false;
                ToastUtils.show("\u624b\u673a\u672a\u5b89\u88c5\u624b\u673aQQ\uff0c\u8bf7\u5b89\u88c5\u540e\u91cd\u8bd5");
                break;
            case 1005: // 手机QQ版本太低
                loginSuccess = false;
                ToastUtils.show("\u624b\u673aQQ\u7248\u672c\u592a\u4f4e\uff0c\u8bf7\u5347\u7ea7\u540e\u91cd\u8bd5");
                break;
            case 2000: // 未安装微信
                loginSuccess = false;
                ToastUtils.show("\u624b\u673a\u672a\u5b89\u88c5\u5fae\u4fe1\uff0c\u8bf7\u5b89\u88c5\u540e\u91cd\u8bd5");
                break;
            case 2001: // 微信版本太低
                loginSuccess = false;
                ToastUtils.show("\u624b\u673a\u5fae\u4fe1\u7248\u672c\u592a\u4f4e\uff0c\u8bf7\u5347\u7ea7\u540e\u91cd\u8bd5");
                break;
            case 2002: // 微信用户取消授权
                loginSuccess = false;
                ToastUtils.show("\u7528\u6237\u53d6\u6d88\u6388\u6743\uff0c\u8bf7\u91cd\u8bd5");
                break;
            case 2003: // 微信用户拒绝授权
                loginSuccess = false;
                ToastUtils.show("\u7528\u6237\u62d2\u7edd\u6388\u6743\uff0c\u8bf7\u91cd\u8bd5");
                break;
            case 2004: // 微信登录失败
                loginSuccess = false;
                ToastUtils.show("\u5fae\u4fe1\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                break;
            // 3101 falls through into 3103.
            case 3101:
            case 3103: // 账号未实名认证
                loginSuccess = false;
                ToastUtils.show("\u60a8\u7684\u8d26\u53f7\u672a\u8fdb\u884c\u5b9e\u540d\u8ba4\u8bc1\uff0c\u8bf7\u5b9e\u540d\u8ba4\u8bc1\u540e\u91cd\u8bd5");
                break;
            // Flag 3100 fails with no toast and no logout.
            case 3100:
                loginSuccess = false;
                break;
            default: // 登录失败
                loginSuccess = false;
                // Only unlisted flags also log the user out of YSDK before the failure callback
                // fires.
                YSDKApi.logout();
                break;
        }
        if (!loginSuccess) {
            // The message carries the raw flag; for example, flag 2002 gives "error code: 2002".
            CallbackManager.getInstance().getmLoginCallback().fail("error code: "+ret.flag);
        }

    }

    /** 拉起手Q的回调 */
    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        if (ret.flag != 3302 && ret.flag != 3303) {
            int flag = ret.flag;
        }
    }

    /** 拉取好友关系链的回调 */
    @Override
    public void OnRelationNotify(UserRelationRet ret) {

        String ysdkgetRelation = "";
        ysdkgetRelation += "flag:" + ret.flag + "\n";
        ysdkgetRelation += "msg:" + ret.msg + "\n";
        ysdkgetRelation += "platform:" + ret.platform + "\n";
        // A null or empty list appends a fixed note instead of calling firstElement, which throws
        // on an empty Vector.
        if (ret.persons == null || ret.persons.size() <= 0) {
            ysdkgetRelation += "relationRet.persons is bad";
        } else {
            // Only the first person in the list is formatted.
            PersonInfo pInfo = ret.persons.firstElement();
            String json = "nick_name: " + pInfo.nickName + "\n" + "open_id: " + pInfo.openId + "\n" + "userId: "
                    + pInfo.userId + "\n" + "gender: " + pInfo.gender + "\n" + "picture_small: " + pInfo.pictureSmall
                    + "\n" + "picture_middle: " + pInfo.pictureMiddle + "\n" + "picture_large: " + pInfo.pictureLarge
                    + "\n" + "provice: " + pInfo.province + "\n" + "city: " + pInfo.city + "\n" + "country: "
                    + pInfo.country + "\n";
            ysdkgetRelation += "UserInfoResponse json: \n" + json;
        }
    }

    /** 用来支持 Bugly之 NDK Crash的文本数据追加回调 */
    @Override
    public byte[] OnCrashExtDataNotify() {
        // No extra NDK crash data is supplied.
        return null;
    }
    /** 用来支持 Bugly之普通Crash的Log文本数据追加回调 */
    @Override
    public String OnCrashExtMessageNotify() {
        // The timestamp uses a 24-hour year-month-day hour:minute:second pattern in the device's
        // default locale.
        Date date = new Date();
        return "new Upload extra crashing message for bugly on " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()).format(date);
    }

    /** 支付回调接口 */
    @Override
    public void OnPayNotify(PayRet ret) {
        // Payment results are only logged here; no branch calls any payment callback.
        Logger.d("\u5e94\u7528\u5b9d \u652f\u4ed8\u56de\u8c03 = " + ret.toString());
        // When ret is 0 the outcome is read from payState; otherwise it is sorted by flag.
        if (ret.ret == 0) {
            switch (ret.payState) {
                case 0:
                    // 支付成功
                    Log.d(TAG, "\u7528\u6237\u6210\u529f\u652f\u4ed8\uff1a " + ret.toString());
                    break;
                case 1:
                    // 支付取消
                    Log.d(TAG, "\u7528\u6237\u53d6\u6d88\u652f\u4ed8\uff1a " + ret.toString());
                    break;
                case 2:
                    // 支付异常
                    Log.d(TAG, "\u652f\u4ed8\u5f02\u5e38 :" + ret.toString());
                    break;
                case -1:
                    // 支付结果未知
                    Log.d(TAG, "\u7528\u6237\u652f\u4ed8\u7ed3\u679c\u672a\u77e5\uff0c\u5efa\u8bae\u67e5\u8be2\u4f59\u989d\uff1a" + ret.toString());
                    break;
                default:
                    break;

            }
        } else {
            // Only flag 4001 logs, under its own tag; 3100 and every other flag are dropped
            // without output.
            switch (ret.flag) {
                case 4001: // 用户取消支付
                    Log.d("YsdkPay", "\u7528\u6237\u53d6\u6d88\u652f\u4ed8\uff1a" + ret.toString());
                    break;
                case 3100:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static, so every YSDKCallback instance shares it. It is true while an anti-addiction dialog
     * is showing, and only that dialog's button sets it back to false.
     */
    private static boolean mAntiAddictExecuteState = false;

    /** 防沉迷登录限制回调 */
    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        // Only notices with ret 0 reach executeInstruction; each ruleFamily case just breaks, so
        // the family does not change what happens.
        if (ret.ret == 0) {
            String ruleFamily = ret.ruleFamily;
            switch (ruleFamily) {
                case "xg_alltime_noplaytime":
                    break;
                case "xg_work_noplay":
                    break;
                case "xg_work_tip":
                    break;
                case "xg_holiday_noplay":
                    break;
                case "xg_holiday_tip":
                    break;
            }
            executeInstruction(ret);
        }
    }

    /** 防沉迷游戏中时间限制回调 */
    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        // Handled the same way as login-limit notices: any notice with ret 0 goes to
        // executeInstruction.
        if (ret.ret == 0) {
            String ruleFamily = ret.ruleFamily;
            switch (ruleFamily) {
                case "xg_alltime_noplaytime":
                    break;
                case "xg_work_noplay":
                    break;
                case "xg_work_tip":
                    break;
                case "xg_holiday_noplay":
                    break;
                case "xg_holiday_tip":
                    break;
            }
            executeInstruction(ret);
        }
    }

    // 下发指令执行
    private void executeInstruction(AntiAddictRet ret) {
        // Copied into a final local so the button listeners can still read it after this method
        // has returned.
        final int modal = ret.modal;
        // ret.type picks the dialog behaviour; types other than 1, 2 and 3 do nothing.
        switch (ret.type) {
            case 1:
                // 弹框提示，继续游戏
                if (!mAntiAddictExecuteState) {
                    // The guard is set before the dialog shows, so a notice that arrives while it
                    // is open is skipped and never reported.
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This button only clears the guard and never logs out.
                            mAntiAddictExecuteState = false;

                        }
                    });
                    // Because the dialog cannot be cancelled, its button is the only way to clear
                    // the guard.
                    builder.setCancelable(false);
                    builder.show();
                    // The execution is reported with the current time in milliseconds as soon as
                    // the dialog shows, not when the user dismisses it.
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
            case 2:
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // modal 为 1 时退出登录
                            if (modal == 1) {
                                YSDKApi.logout();
                                // The shadow account manager is logged out right after YSDK,
                                // before the guard is cleared.
                                QdShadowAccountManager.getInstance().logout();
                            }
                            mAntiAddictExecuteState = false;
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            // Type 3 builds the same dialog as type 2, with the same logout when modal is 1.
            case 3:
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // modal 为 1 时退出登录
                            if (modal == 1) {
                                YSDKApi.logout();
                                QdShadowAccountManager.getInstance().logout();
                            }
                            mAntiAddictExecuteState = false;
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            default:
                break;
        }
    }

}
