/*
 * Snapshots the tokens, pf values and open id from a YSDK UserLoginRet for later server calls; all
 * of them are fixed at construction.
 */
package com.obvifen.sdk.shadowaccount.entity;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * YSDK 登录信息，服务端登录和下单时使用
 */
public class YsdkSdkVeriInfoBean {
    /**
     * The constructor does not set this, so it stays null until setLoginMode is called; it is the
     * only field that can change.
     */
    private String loginMode;
    private String accessToken;
    private String payToken;
    private String pf;
    private String pfKey;
    private String openId;

    public YsdkSdkVeriInfoBean(UserLoginRet loginRet) {
        accessToken = loginRet.getAccessToken();
        payToken = loginRet.getPayToken();
        pf = loginRet.pf;
        pfKey = loginRet.pf_key;
        openId = loginRet.open_id;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getPf() {
        return pf;
    }

    public String getPfKey() {
        return pfKey;
    }

    public String getOpenId() {
        return openId;
    }
}
