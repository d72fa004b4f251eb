/*
 * Sends the user's name and password to the login endpoint. On a code 1000 answer it records the
 * account in three places: UserConfig for the current session, AccountService's store and
 * AccountUtils' local list. It then requests the payment channel list, which needs the uid just
 * stored, and reports the result to the login callback held by CallbackManager. Any other code
 * shows msg_cn as a toast and passes it to the callback's fail.
 */
package com.obvifen.sdk.net;

import com.obvifen.sdk.config.UserConfig;
import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.entity.LoginCallbackBean;
import com.obvifen.sdk.core.entity.SdkAccount;
import com.obvifen.sdk.core.net.BaseRequest;
import com.obvifen.sdk.core.protocol.IQdLoginCallback;
import com.obvifen.sdk.core.service.AccountService;
import com.obvifen.sdk.core.utils.AccountUtils;
import com.obvifen.sdk.core.utils.RequestUtils;
import com.obvifen.sdk.core.utils.ToastUtils;
import com.obvifen.sdk.entity.net.AndroidPayChannelBean;
import com.obvifen.sdk.feature.CallbackManager;
import com.obvifen.sdk.utils.RequestParamsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK 账号登录请求
 */
public class AccountLogin extends BaseRequest {

    private String userName;
    private String password;

    public AccountLogin(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void onNext(JSONObject object) {
        super.onNext(object);
        IQdLoginCallback callback = CallbackManager.getInstance().getmLoginCallback();
        JSONObject content = object.optJSONObject("content");
        // Only 1000 counts as success; a missing code reads as 0 through optInt and fails here.
        if (object.optInt("code") != 1000) {
            ToastUtils.show(object.optString("msg_cn"));
            callback.fail(object.optString("msg_cn"));
            return;
        }
        String uid = content.optString("uid");
        // The uid must be in UserConfig before AndroidPayChannel is built below, because that
        // request reads its uid parameter from there.
        UserConfig.getInstance().setmCurrentUsername(userName);
        UserConfig.getInstance().setmCurrentPassword(password);
        UserConfig.getInstance().setmUid(uid);

        SdkAccount account = new SdkAccount();
        account.auto_login = 1;
        account.user_name = userName;
        account.user_password = password;
        account.is_valid = AccountUtils.ACCOUNT_VALID;
        account.user_id = uid;
        // Updates when the store already reports this account and inserts otherwise, so a known
        // account is updated instead of being added again.
        if (AccountService.getInstance().isAccountPresent(account)) {
            AccountService.getInstance().updateAccount(account);
        } else {
            AccountService.getInstance().insertNewAccount(account);
        }
        AccountUtils.Local_Account local_account = new AccountUtils.Local_Account();
        local_account.username = userName;
        local_account.password = password;
        local_account.isValid = AccountUtils.ACCOUNT_VALID;
        AccountUtils.updateLocalAccounts(local_account);

        // Sent before the game's success callback; the stored channel list only changes when this
        // request's own onNext runs.
        RequestUtils.sendRequest(new AndroidPayChannel(), AndroidPayChannelBean.class);
        // A missing time reads as 0 and is then passed once as the long and twice as the string
        // "0".
        long time = content.optLong("time");
        callback.success(new LoginCallbackBean(uid, content.optString("plat_user_name"),
                content.optString("ticket"), time + "", time, time + ""));
    }

    @Override
    public Map<String, String> getURLParam() {
        Map<String, String> specialParams = new HashMap<>();
        specialParams.putAll(RequestParamsUtils.getBaseCommonParams());
        specialParams.put("user_name", userName);
        specialParams.put("password", password);
        // The signature covers every parameter put above, including user_name and password; the
        // ticket itself is added only after it is computed.
        specialParams.put("ticket", RequestUtils.buildSign(specialParams, QdSdkConfig.getgLoginKey()));
        return specialParams;
    }

    @Override
    protected String getURLAction() {
        return "api/login.php";
    }
}
