// Stand-in for the outside YSDK SDK (app-store sign-in/pay/anti-addiction service),
// written for this project's build and tests.
package com.tencent.ysdk.module.user;

/** Result of a login or of reading the login record. */
public class UserLoginRet {
    public int ret;
    public int flag;
    public int platform;
    public String msg;
    public String open_id;
    public String pf;
    public String pf_key;

    private String accessToken;
    private String payToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    /** Lists ret, flag, platform and open_id; tokens are left out. */
    @Override
    public String toString() {
        return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", platform=" + platform
                + ", open_id=" + open_id + "}";
    }
}
