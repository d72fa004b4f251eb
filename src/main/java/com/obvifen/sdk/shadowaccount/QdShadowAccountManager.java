/*
 * Combines the base SDK manager with Tencent YSDK in one shared instance, and sends lifecycle,
 * login and payment either to the parent code or to YSDK based on YsdkConfig flags. init runs the
 * parent init, whose success sends a ClientIniSwitch request before notifying the caller, then
 * registers for EventBus and starts YSDK. A payment starts in pay, continues in startPay when a
 * StartPayWrap event arrives, and for the qysdk_charge type opens YSDK recharge in onOpenSdkPay;
 * after a successful charge, a background request asks the backend to deliver goods. YSDK login
 * results come back as YsdkLoginWrap events and go to the login callback held by CallbackManager.
 * init must run first, because the YSDK calls, dialogs and resource lookups all use the activity
 * it stores.
 */
package com.obvifen.sdk.shadowaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;

import com.orhanobut.logger.Logger;
import com.obvifen.sdk.QdSdkManager;
import com.obvifen.sdk.core.entity.LoginCallbackBean;
import com.obvifen.sdk.core.log.QdJvLog;
import com.obvifen.sdk.core.protocol.IQdInitCallback;
import com.obvifen.sdk.core.protocol.IQdLoginCallback;
import com.obvifen.sdk.core.protocol.IQdLogoutCallback;
import com.obvifen.sdk.core.protocol.IQdPayCallback;
import com.obvifen.sdk.core.service.SharedPreferencesService;
import com.obvifen.sdk.core.service.Status;
import com.obvifen.sdk.core.utils.RequestUtils;
import com.obvifen.sdk.entity.PayInfoBean;
import com.obvifen.sdk.entity.eventbus.AcquirePayOrderSuccessWrap;
import com.obvifen.sdk.feature.CallbackManager;
import com.obvifen.sdk.shadowaccount.config.YsdkConfig;
import com.obvifen.sdk.shadowaccount.entity.eventbus.StartPayWrap;
import com.obvifen.sdk.shadowaccount.entity.eventbus.YsdkLoginWrap;
import com.obvifen.sdk.shadowaccount.entity.net.ChannelConfSwitchBean;
import com.obvifen.sdk.shadowaccount.entity.net.ClientIniSwitchBean;
import com.obvifen.sdk.shadowaccount.entity.net.QysdkChargeBean;
import com.obvifen.sdk.shadowaccount.entity.net.QysdkLoginBean;
import com.obvifen.sdk.shadowaccount.entity.net.YSDKOrderProductBean;
import com.obvifen.sdk.shadowaccount.net.ChannelConfSwitch;
import com.obvifen.sdk.shadowaccount.net.ClientIniSwitch;
import com.obvifen.sdk.shadowaccount.net.RequestHelper;
import com.obvifen.sdk.shadowaccount.net.YSDKOrderProduct;
import com.obvifen.sdk.shadowaccount.ysdk.YSDKCallback;
import com.obvifen.sdk.shadowaccount.ysdk.YSDKLoginView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 这是选择使用 应用宝 后生效的manager
 * 如果是应用宝 渠道 的 切号生效，会使用  QdSdkManager
 */
public class QdShadowAccountManager extends QdSdkManager {
    private static final String TAG = QdShadowAccountManager.class.getSimpleName();

    private Activity mActivity;
    private Context mContext;
    /**
     * Created on first need and reused by later startLoginDialog calls, so it stays bound to the
     * activity that was current when it was first built.
     */
    private YSDKLoginView loginDialog = null;


    /**
     * autoLogin fills these from the YSDK login record; buildYsdkQdsdkFinishParams reads its
     * values from SharedPreferencesService instead of from these fields.
     */
    private String openId = "";
    private String pf = "";
    private String pfKey = "";
    private String payToken = "";
    private String Zone_RoleId = "";
    private String accessToken = "";
    private String loginmode = "";
    private int platform = 0;

    /**
     * Created on the first getInstance call; the private constructor prevents other code from
     * making more instances.
     */
    private static QdShadowAccountManager sdkManager = null;

    public static QdShadowAccountManager getInstance() {
        if (sdkManager == null) {
            sdkManager = new QdShadowAccountManager();
        }
        return sdkManager;
    }

    private QdShadowAccountManager() {

    }

    /**
     * Empty override, so the parent's plugin setup does not run for this manager.
     */
    @Override
    public void initPlugin(Context context, Map<String, String> params) {
    }

    @Override
    public void init(final Activity context,
                     String close_anti_tip,
                     String isUseBestSdk,
                     String notLogin,
                     String game_notice_tip,
                     String forceScreenOrientation,
                     String zoneid,
                     String ysdkCallbackUrl,
                     final IQdInitCallback callback
    ) {
        Log.e("wutest", "调用父类activity");


        // Any exception from the parent init is caught and printed, so EventBus registration and
        // YSDK init below still happen. The caller's callback fires only when the parent reports
        // success, and only after the ClientIniSwitch request has been sent.
        try {
            super.init(context, close_anti_tip, isUseBestSdk, notLogin, game_notice_tip, forceScreenOrientation, zoneid, ysdkCallbackUrl, new IQdInitCallback() {
                @Override
                public void success() {
                    Log.e(TAG, "请求切登录接口");
                    RequestUtils.sendRequest(new ClientIniSwitch(), ClientIniSwitchBean.class);
                    callback.success();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // EventBus throws if the same subscriber registers twice; this check lets init be called
        // again without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // ysdkInit reads mActivity, so it must be set before that call and never after it.
        this.mActivity = context;
        this.mContext = context;

        Log.e("wutest", "YSDK 初始化");
        ysdkInit();
    }

    /**
     * 初始化YSDK 方法
     */
    public void ysdkInit() {
        // A single YSDKCallback handles user, Bugly and anti-addiction events. Closing the
        // anti-addiction registration window reports a login failure with the message "close".
        YSDKCallback callback = new YSDKCallback(mActivity);
        YSDKApi.onCreate(mActivity);
        YSDKApi.setUserListener(callback);
        YSDKApi.setBuglyListener(callback);
        YSDKApi.setAntiAddictListener(callback);
        YSDKApi.setAntiRegisterWindowCloseListener(new AntiRegisterWindowCloseListener() {
            @Override
            public void onWindowClose() {
                CallbackManager.getInstance().getmLoginCallback().fail("close");
            }
        });
    }

    /**
     * 生命周期回调
     *
     * @param activity
     */

    @Override
    public void onDestroy(Activity activity) {
        // Exactly one side receives each lifecycle event. The parent gets it when isObvifenLogin
        // is true, otherwise YSDK does, and the same rule holds for every method below.
        if (YsdkConfig.getInstance().isObvifenLogin() == true) {
            super.onDestroy(activity);
        } else {
            YSDKApi.onDestroy(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (YsdkConfig.getInstance().isObvifenLogin() == true) {
            super.onStop(activity);
        } else {
            YSDKApi.onStop(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (YsdkConfig.getInstance().isObvifenLogin()) {
            super.onResume(activity);
        } else {
            YSDKApi.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (YsdkConfig.getInstance().isObvifenLogin()) {
            super.onPause(activity);
        } else {
            YSDKApi.onPause(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (YsdkConfig.getInstance().isObvifenLogin()) {
            super.onRestart(activity);
        } else {
            YSDKApi.onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (YsdkConfig.getInstance().isObvifenLogin()) {
            super.onNewIntent(intent);
        } else {
            YSDKApi.handleIntent(intent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("wutest", "onActivityResult ysdk");
        if (YsdkConfig.getInstance().isObvifenLogin()) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            YSDKApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 登录接口
     */
    @Override
    public void login() {
        Log.e("wutest", "调用YSDK登录");
        //如果下面的方法是true，证明需要使用趣炫的登录逻辑，所以，跳转到父类登录
        //如果下面的方法是false，则使用YSDK的登录逻辑
        if (YsdkConfig.getInstance().isObvifenLogin() == true) {
            /**
             * 保证首次登陆的的时候，弹出公告面板
             */
            QdJvLog.debug(TAG, "切登录生效，使用趣炫登录");
            // The announcement dialog's click handler calls login again on the shared instance.
            // Whether the dialog shows again depends on what isFirstIn returns at that point, and
            // this class never changes that value.
            if (SharedPreferencesService.isFirstIn() == true) {
                QdJvLog.debug(TAG, "首次登陆，弹出公告面板");
                AnnouncementDialog ad = new AnnouncementDialog(mContext, new DialogCallback() {
                    @Override
                    public void HandleClick() {
                        QdShadowAccountManager.getInstance().login();
                    }
                });
                ad.getWindow().setGravity(Gravity.CENTER);
                ad.setCancelable(false);
                ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            } else {
                QdJvLog.debug(TAG, "非首次登录,开始调用父类登录接口");
                super.login();
            }
        } else {
            if (SharedPreferencesService.isFirstLogin() == true) {
                //显示首次登录面板
                startLoginDialog();
                // The flag is cleared as soon as the dialog is shown, whether or not the user
                // finishes it. The next login therefore goes to the auto-login check.
                SharedPreferencesService.setFirstLoginStatus(Status.NO);
            } else {
                //检测到不是首次登录，那么就需要检测 是否处于自动登录状态
                if (SharedPreferencesService.isAutoLogin()) {
                    //自动登录，读取YSDK登录记录
                    autoLogin();
                } else {
                    //不自动登录，弹出登录面板
                    startLoginDialog();
                }
            }
        }
    }


    public void autoLogin() {
        // YSDK is resumed before the stored login record is read. A nonzero ret means no usable
        // record, and the login dialog is shown instead.
        YSDKApi.onResume(mActivity);
        //读取登录记录
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Logger.d("应用宝 自动登录 ret.platform = " + ret.platform +
                ",ret.flag = " + ret.flag + ",ret = " + ret.toString());
        if (ret.ret != 0) {
            startLoginDialog();
        } else {
            accessToken = ret.getAccessToken();
            payToken = ret.getPayToken();
            openId = ret.open_id;
            pf = ret.pf;
            pfKey = ret.pf_key;
            platform = ret.platform;
            // The QQ platform maps to "qq", and any other value maps to "weixin".
            String loginType = ret.platform == ePlatform.QQ.val() ? "qq" : "weixin";
            // Stores the record and its login type in YsdkConfig before RequestHelper.ysdkLogin
            // runs. A login result posted as a YsdkLoginWrap is handled in ysdkLoginSuccess below.
            YsdkConfig.getInstance().setYsdkSdkVeriInfo(ret, loginType);
            RequestHelper.ysdkLogin();
        }
    }


    @Override
    public void setCallback(IQdLoginCallback iLoginCallBack, IQdLogoutCallback iLogoutCallback) {
        super.setCallback(iLoginCallBack, iLogoutCallback);
    }

    /**
     * Kept between pay and the two EventBus handlers that read them. A second pay call before the
     * first one finishes overwrites both fields.
     */
    private PayInfoBean infoBean;
    private IQdPayCallback payCallback;

    /**
     * 保存支付信息，并请求渠道支付配置开关
     *
     * @param payInfoBean
     * @param iPayCallback
     */
    @Override
    public void pay(PayInfoBean payInfoBean, IQdPayCallback iPayCallback) {
        this.infoBean = payInfoBean;
        this.payCallback = iPayCallback;
        // Nothing is charged here. The charge starts only when a StartPayWrap event reaches
        // startPay.
        RequestUtils.sendRequest(new ChannelConfSwitch(), ChannelConfSwitchBean.class);
    }

    /**
     * 根据配置选择趣炫支付或应用宝支付
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startPay(StartPayWrap wrap) {
        // When isObvifenPay is true, the bean is marked "ysdk" and handed to the parent pay flow.
        // Otherwise a YSDK order of type qysdk_charge is requested, and onOpenSdkPay acts on an
        // order-success event carrying that type. If the event arrives without an earlier pay
        // call, infoBean is null.
        if (YsdkConfig.getInstance().isObvifenPay()) {
            infoBean.setType("ysdk");
            super.pay(infoBean, payCallback);
        } else {
            RequestHelper.requestYSDKOrder("qysdk_charge", infoBean);
        }
    }


    /**
     * 拦截 AcquirePayOrderSuccessWrap 消息，种类为qysdk_charge时拉起YSDK充值
     *
     * @param wrap
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSdkPay(AcquirePayOrderSuccessWrap wrap) {
        Logger.d("启动YSDK支付" + wrap.toString());
        // Events with any other pay type pass through untouched, and only qysdk_charge orders open
        // YSDK recharge.
        if (wrap.getPayType().equals("qysdk_charge")) {
            QysdkChargeBean qysdkChargeBean = (QysdkChargeBean) wrap.getChargeBean();
            Logger.d("qysdkChargeBean: " + qysdkChargeBean.toString());
            // 将图片转化为位图
            int icon = mActivity.getResources().getIdentifier("sample_yuanbao", "drawable", mActivity.getPackageName());
            Bitmap b = BitmapFactory.decodeResource(mActivity.getResources(), icon);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bitmapByte = baos.toByteArray();

            Map<String, String> map = qysdkChargeBean.getInfo();
            //获取到的是qSdk的订单号
            String gamerInfo = qysdkChargeBean.getContent().getOrder();
            String zoneId = map.get("sid");
            String exchange = map.get("exchange");
            String price = map.get("price");
            // A missing price or exchange defaults to "1". totalMoney is price times exchange,
            // truncated to an int: price "6" with exchange "10" gives 60, and price "3" with
            // exchange "0.5" gives 1.5, which becomes 1. price must parse as a whole number, or
            // Integer.valueOf throws NumberFormatException.
            if (price == null) {
                price = "1";
            }
            if (exchange == null) {
                exchange = "1";
            }
            float f = Float.valueOf(exchange);
            int totalMoney = (int) (Integer.valueOf(price) * f);

            // offerId is fixed at "1". The amount goes in as a string with the change flag false,
            // and the qSdk order number is the extra that postPay later sends to the backend.
            String offerId = "1";
            Log.e("wutest", "zoneId: " + zoneId);
            Log.e("wutest", "totalMoney: " + totalMoney);
            Log.e("wutest", "order: " + gamerInfo);
            Log.e("wutest", "isCanChange: false");
            YSDKApi.recharge(offerId, String.valueOf(totalMoney), false, bitmapByte, gamerInfo, new PayListener() {
                @Override
                public void OnPayNotify(PayRet ret) {
                    // Only ret 0 with payState 0 asks the backend to deliver goods and tells the
                    // pay callback success with the order. Every other state or flag is logged and
                    // told to the pay callback as a failure.
                    if (ret.ret == 0) {
                        switch (ret.payState) {
                            case 0:
                                Log.e("YsdkPay", "用户成功支付： " + ret.toString());
                                QdJvLog.debug(TAG, "应用宝支付成功，开始请求后台下发商品");
                                //请求后台下发商品
                                postPay(gamerInfo);
                                payCallback.success(gamerInfo);
                                // This return skips the fail call below, so on success the
                                // callback hears only success.
                                return;
                            case -1:
                                Log.e("YsdkPay", "用户支付结果未知，建议查询余额：" + ret.toString());
                                break;
                            case 2:
                                Log.e("YsdkPay", "支付异常 :" + ret.toString());
                                break;
                            case 1:
                                Log.e("YsdkPay", "用户取消支付： " + ret.toString());
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (ret.flag) {
                            case 4001:
                                Log.e("YsdkPay", "用户取消支付：" + ret.toString());
                                break;
                            // Flag 4002 is not logged but still reaches the fail call below.
                            case 4002:
                                break;
                            default:
                                Log.e("YsdkPay", "支付异常 " + ret.toString());
                                break;
                        }
                    }
                    payCallback.fail(ret.toString());
                }
            });
        }
    }

    /**
     * 请求后台下发商品
     *
     * @param Extra
     */
    public void postPay(final String Extra) {
        //刷新一次登录信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserLoginRet ret = new UserLoginRet();
                YSDKApi.getLoginRecord(ret);
                QdJvLog.debug(TAG, "应用宝登录结果:" + ret.toString());
                getYSDKQSDKPayFinish(Extra);

            }
        }).start();
    }


    /**
     * 请求后台下发接口的参数是 ysdk付款中传过来的 Extra
     * 开始请求下发接口
     *
     * @param order
     */
    public void getYSDKQSDKPayFinish(String order) {
        /**
         * 组建ysdk通用下发商品的参数
         */
        final Map<String, String> params = this.buildYsdkQdsdkFinishParams(order);
        QdJvLog.debug(TAG, "下发商品特殊参数:" + params.keySet());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception while sending is caught and logged, so a failed delivery request
                // does not crash the background thread.
                try {
                    QdJvLog.debug(TAG, "开始请求下发接口");
                    YSDKOrderProduct orderProduct = new YSDKOrderProduct();
                    orderProduct.mSpecialParams = params;
                    RequestUtils.sendRequest(orderProduct, YSDKOrderProductBean.class);
                } catch (Exception e) {
                    QdJvLog.debug(TAG, "请求下发接口异常:" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 组建ysdk通用下发商品的参数
     *
     * @return
     */
    public Map<String, String> buildYsdkQdsdkFinishParams(String order) {
        // Values are read from SharedPreferencesService, not from this class's fields, and zoneid
        // is always "1". Only the key names are logged, so token values never appear in the log.
        Map<String, String> params = new HashMap<>();
        String accessToken = SharedPreferencesService.getYsdkAccessTokenString();
        String payToken = SharedPreferencesService.getYsdkPayTokenString();
        String pf = SharedPreferencesService.getYsdkPfString();
        String pfKey = SharedPreferencesService.getYsdkPfKeyString();
        String openId = SharedPreferencesService.getYsdkOpenidString();
        String loginType = SharedPreferencesService.getYsdkLoginTypeString();
        params.put("order", order);
        params.put("openid", openId);
        params.put("access_token", accessToken);
        params.put("payToken", payToken);
        params.put("pf", pf);
        params.put("pfkey", pfKey);
        params.put("ysdk_login_type", loginType);
        params.put("zoneid", "1");
        QdJvLog.debug(TAG, "下发商品应用宝参数:" + params.keySet());
        return params;
    }


    public void startLoginDialog() {
        Log.e(TAG, "startLoginDialog");
        // When mActivity is null the code only logs, and still builds the dialog with the null
        // activity.
        if (mActivity == null) {
            Log.e(TAG, "mActivity 为空");
        }
        if (loginDialog == null) {
            loginDialog = new YSDKLoginView(mActivity);
        }
        loginDialog.show();
    }

    /**
     * 处理应用宝登录结果，回调登录成功或失败
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ysdkLoginSuccess(YsdkLoginWrap wrap) {
        Log.d("wutest", "ysdkLoginSuccess");
        // Beans of any other type are ignored. A code of 1000 means success, and any other code
        // reports msg_cn to the login callback.
        if (wrap.getBean() instanceof QysdkLoginBean) {
            IQdLoginCallback iLoginCallBack = CallbackManager.getInstance().getmLoginCallback();
            QysdkLoginBean qysdkLoginBean = (QysdkLoginBean) wrap.getBean();
            if (qysdkLoginBean.getCode() != 1000) {
                iLoginCallBack.fail(qysdkLoginBean.getMsg_cn());
            } else {
                // The content's time value is used four times: three times as text and once as its
                // own value.
                LoginCallbackBean loginCallbackBean = new LoginCallbackBean(qysdkLoginBean.getContent().getUid(),
                        qysdkLoginBean.getContent().getPlat_user_name(),
                        qysdkLoginBean.getContent().getTicket(),
                        qysdkLoginBean.getContent().getTime() + "",
                        qysdkLoginBean.getContent().getTime(),
                        qysdkLoginBean.getContent().getTime() + "");
                loginCallbackBean.setType("ysdk");
                iLoginCallBack.success(loginCallbackBean);
            }
        }
    }


    @Override
    public void startAntiAddict() {
        // Unlike the lifecycle methods, anti-addiction start and end go to both the parent and
        // YSDK, not to one of them.
        super.startAntiAddict();
        YSDKApi.setAntiAddictGameStart();
    }

    @Override
    public void endAntiAddict() {
        super.endAntiAddict();
        YSDKApi.setAntiAddictGameEnd();
    }

    @Override
    public void switchUser() {
        super.switchUser();
        //切换用户时关闭自动登录
        SharedPreferencesService.setAutoLoginStatus(Status.NO);
    }

    @Override
    public void logout() {
        // Logout reaches both the parent and YSDK, so both clear their session regardless of which
        // side handled login.
        super.logout();
        //点击退出后，清除用户的登录状态
        YSDKApi.logout();
    }

}
