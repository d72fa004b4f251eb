/*
 * Logs in to the platform's own accounts through api/qysdk_login.php using the stored YSDK login
 * data. getURLParam signs the common params, extraParams, the YSDK login mode, access token and
 * openid, and device identifiers. onNext first posts YsdkLoginWrap for every response. On code
 * 1000 it puts the returned name, password and uid into UserConfig, saves them locally when a
 * password comes back, and then requests the available pay channels through AndroidPayChannel.
 */
package com.obvifen.sdk.shadowaccount.net;

import android.util.Log;

import com.orhanobut.logger.Logger;
import com.obvifen.sdk.config.UserConfig;
import com.obvifen.sdk.core.config.InfoConfig;
import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.entity.SdkAccount;
import com.obvifen.sdk.core.net.BaseRequest;
import com.obvifen.sdk.core.service.AccountService;
import com.obvifen.sdk.core.utils.AccountUtils;
import com.obvifen.sdk.core.utils.DeviceUtils;
import com.obvifen.sdk.core.utils.RequestUtils;
import com.obvifen.sdk.entity.net.AndroidPayChannelBean;
import com.obvifen.sdk.net.AndroidPayChannel;
import com.obvifen.sdk.shadowaccount.config.YsdkConfig;
import com.obvifen.sdk.shadowaccount.entity.YsdkSdkVeriInfoBean;
import com.obvifen.sdk.shadowaccount.entity.eventbus.YsdkLoginWrap;
import com.obvifen.sdk.shadowaccount.entity.net.QysdkLoginBean;
import com.obvifen.sdk.utils.RequestParamsUtils;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * SDK登录请求
 * <p>
 */
public class QysdkLogin extends BaseRequest {

    private String TAG = QysdkLogin.class.getSimpleName();

    public QysdkLogin() {
        super();
    }

    @Override
    public void onNext(JSONObject object) {
        super.onNext(object);

        QysdkLoginBean bean = (QysdkLoginBean) object;

        // The event is posted before the code check, so listeners also receive failed logins and
        // must check the code themselves.
        EventBus.getDefault().post(new YsdkLoginWrap(bean));

        // Only 1000 counts as success here; QysdkCharge also accepts 0.
        if (bean.getCode() != 1000) {
            Log.e(TAG, "登录失败: " + bean.getContent().getMsg());
            return;
        }

        String plat_user_name = bean.getContent().getPlat_user_name();
        String password = bean.getContent().getPwd();
        String uid = bean.getContent().getUid();

        // A non-empty pwd means the server sent credentials, which become current and are saved. A
        // null or empty pwd makes the code fall back to the password already stored for that name.
        if (password != null && !password.equals("")) {
            UserConfig.getInstance().setmCurrentUsername(plat_user_name);
            UserConfig.getInstance().setmCurrentPassword(password);
            UserConfig.getInstance().setmUid(uid);

            /*
            本地账号信息更新
             */

            // 自动登录账号更新
            SdkAccount account = new SdkAccount();
            account.auto_login = 1;
            // Name and password are read back from UserConfig just after they are set, so the
            // saved SdkAccount matches the current login.
            account.user_name = UserConfig.getInstance().getmCurrentUsername();
            account.user_password = UserConfig.getInstance().getmCurrentPassword();
            account.is_valid = AccountUtils.ACCOUNT_VALID;
            account.user_id = bean.getContent().getUid();


            // 本地账号更新
            AccountUtils.Local_Account local_account = new AccountUtils.Local_Account();
            local_account.username = UserConfig.getInstance().getmCurrentUsername();
            local_account.password = UserConfig.getInstance().getmCurrentPassword();
            local_account.isValid = AccountUtils.ACCOUNT_VALID;
            // The local account list is updated separately from the AccountService record below,
            // with the same name and password.
            AccountUtils.updateLocalAccounts(local_account);

            // 更新和保存本地账号信息
            if (AccountService.getInstance().isAccountPresent(account)) {
                AccountService.getInstance().updateAccount(account);
            } else {
                AccountService.getInstance().insertNewAccount(account);
            }
        } else {
            // 未返回密码时使用本地保存的账号密码
            String user_password = AccountService.getInstance().getAccountByName(plat_user_name).user_password;
            // The password comes from the AccountService lookup just before this, so an account
            // with plat_user_name must already be stored. Nothing is saved in this branch.
            UserConfig.getInstance().setmCurrentUsername(plat_user_name);
            UserConfig.getInstance().setmCurrentPassword(user_password);
            UserConfig.getInstance().setmUid(uid);
        }

        // 获取可选的渠道
        RequestUtils.sendRequest(new AndroidPayChannel(), AndroidPayChannelBean.class);
    }

    @Override
    public Map<String, String> getURLParam() {
        Map<String, String> specialParams = new HashMap<>();
        specialParams.putAll(RequestParamsUtils.getBaseCommonParams());
        // extraParams are merged before the YSDK fields, so those fixed fields win over extras
        // with the same name. QysdkCharge does the reverse.
        specialParams.putAll(extraParams);
        // There is no null check here, so setYsdkSdkVeriInfo must have been called before this
        // request runs.
        final YsdkSdkVeriInfoBean ysdkSdkVeriInfo = YsdkConfig.getInstance().getYsdkSdkVeriInfo();
        specialParams.put("ysdk_login_type", ysdkSdkVeriInfo.getLoginMode());
        // The access token goes out as ysdk_openkey here, while QysdkCharge sends it as
        // access_token.
        specialParams.put("ysdk_openkey", ysdkSdkVeriInfo.getAccessToken());
        specialParams.put("openid", ysdkSdkVeriInfo.getOpenId());
        specialParams.put("deviceid", InfoConfig.deviceId);
        specialParams.put("androidid", InfoConfig.androidId);
        specialParams.put("device_system_version", InfoConfig.systemVersion);
        specialParams.put("unique_id", DeviceUtils.readUniqueId());
        specialParams.put("qysdk_project", "case_one");
        // The signature covers everything above, including qysdk_project=case_one. Only imei is
        // added after it.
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
    public ResponseBody apply(ResponseBody responseBody) throws Exception {
        String stringResponse = responseBody.string();

        Logger.d("后台返回的原始数据 responseBody = " + stringResponse);

        // String转JSONObject
        JSONObject mapJson = new JSONObject(stringResponse);
        // Parsing into JSONObject makes a reply that is not valid JSON throw JSONException here.
        // The text is wrapped again because string() consumed the original body.
        MediaType mediaType = MediaType.parse(mapJson.toString());
        return ResponseBody.create(mediaType, mapJson.toString());
    }

    @Override
    protected String getURLAction() {
        return "api/qysdk_login.php";
    }
}
