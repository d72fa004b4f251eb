/*
 * Process-wide holder of the state that chooses between YSDK and the platform's own login and
 * payment. ClientIniSwitch and ChannelConfSwitch write the two switches and the announcement from
 * server replies. setYsdkSdkVeriInfo stores the YSDK login data that QysdkLogin and QysdkCharge
 * read when they build their parameters.
 */
package com.obvifen.sdk.shadowaccount.config;

import com.obvifen.sdk.shadowaccount.entity.YsdkSdkVeriInfoBean;
import com.tencent.ysdk.module.user.UserLoginRet;

public class YsdkConfig {
    private static YsdkConfig ysdkConfig;

    /**
     * The instance is created on the first call, and every later call returns it, so all writers
     * and readers share one state.
     */
    public static YsdkConfig getInstance() {
        if (ysdkConfig == null) {
            ysdkConfig = new YsdkConfig();
        }

        return ysdkConfig;
    }

    private YsdkSdkVeriInfoBean ysdkSdkVeriInfo;

    private YsdkStatusType ysdkloginSwitchStatus = YsdkStatusType.YSDK_LOGIN;
    private YsdkStatusType ysdkPaySwitchStatus = YsdkStatusType.YSDK_PAY;
    private String showAnnouncementStr = "";

    public String getShowAnnouncementStr() {
        return showAnnouncementStr;
    }

    public void setShowAnnouncementStr(String showAnnouncementStr) {
        this.showAnnouncementStr = showAnnouncementStr;
    }

    public void setYsdkloginSwitchStatus(YsdkStatusType status) {
        ysdkloginSwitchStatus = status;
    }

    public void setYsdkPaySwitchStatus(YsdkStatusType status) {
        ysdkPaySwitchStatus = status;
    }

    public boolean isObvifenLogin() {
        return ysdkloginSwitchStatus == YsdkStatusType.OBVIFEN_LOGIN;
    }

    public boolean isObvifenPay() {
        // Own login forces own payment: with OBVIFEN_LOGIN and YSDK_PAY set, this still returns
        // true.
        return isObvifenLogin() || ysdkPaySwitchStatus == YsdkStatusType.OBVIFEN_PAY;
    }

    public   YsdkSdkVeriInfoBean getYsdkSdkVeriInfo() {
        return ysdkSdkVeriInfo;
    }

    /**
     * Each call replaces the stored bean with a new one built from loginRet and then sets its
     * login mode. getYsdkSdkVeriInfo returns null until the first call.
     */
    public   void setYsdkSdkVeriInfo(UserLoginRet loginRet, String ysdkLoginType) {
        this.ysdkSdkVeriInfo = new YsdkSdkVeriInfoBean(loginRet);
        this.ysdkSdkVeriInfo.setLoginMode(ysdkLoginType);
    }
}
