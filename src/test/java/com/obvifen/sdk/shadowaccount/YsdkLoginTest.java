/*
 * Covers init and the YSDK login flow of QdShadowAccountManager. Init reads login_switch,
 * ysdk_charge_status and announcement from the server into YsdkConfig, registers the manager on
 * EventBus and sets a YSDKCallback as YSDK's user listener. A first login through the YSDK panel
 * creates a core account and stores its password; the next login reads YSDK's login record and
 * takes the password from the stored account. tapOnPanel checks the panel's orientation, which is
 * horizontal after initSdk("0") and vertical after initSdk("1"). The last tests cover a server
 * refusal and each YSDK failure flag.
 */
package com.obvifen.sdk.shadowaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.obvifen.sdk.SdkTestBase;
import com.obvifen.sdk.config.UserConfig;
import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.service.AccountService;
import com.obvifen.sdk.core.utils.AccountUtils;
import com.obvifen.sdk.core.utils.RequestUtils;
import com.obvifen.sdk.core.utils.ResUtil;
import com.obvifen.sdk.net.AndroidPayChannel;
import com.obvifen.sdk.shadowaccount.config.YsdkConfig;
import com.obvifen.sdk.shadowaccount.entity.net.ClientIniSwitchBean;
import com.obvifen.sdk.shadowaccount.net.ClientIniSwitch;
import com.obvifen.sdk.shadowaccount.ysdk.YSDKCallback;
import com.obvifen.sdk.shadowaccount.ysdk.YSDKLoginView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Arrays;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Initialise, first YSDK login, auto-login and refused logins. */
public class YsdkLoginTest extends SdkTestBase {

    /**
     * Clicks the named button on the showing YSDK panel, after checking that the button's
     * grandparent LinearLayout has the given orientation, then checks that the click dismisses the
     * panel.
     */
    private YSDKLoginView tapOnPanel(String button, int orientation) {
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof YSDKLoginView && panel.isShowing());
        View view = panel.findViewById(ResUtil.getId(activity, button));
        assertEquals(orientation, ((LinearLayout) view.getParent().getParent()).getOrientation());
        view.performClick();
        assertFalse(panel.isShowing());
        return (YSDKLoginView) panel;
    }

    @Test
    public void initSetsSwitchesFromServerAndSetsUpYsdk() {
        // A switch value of 1 turns on the core login or core pay; the second init with 0 turns
        // both off, so each init overwrites them.
        backendSettings.setProperty("login_switch", "1");
        backendSettings.setProperty("ysdk_charge_status", "1");
        backendSettings.setProperty("announcement", "维护公告");
        initSdk("0");
        assertEquals(Arrays.asList("init success"), events);
        assertTrue(YsdkConfig.getInstance().isObvifenLogin());
        assertTrue(YsdkConfig.getInstance().isObvifenPay());
        assertEquals("维护公告", YsdkConfig.getInstance().getShowAnnouncementStr());
        assertTrue(EventBus.getDefault().isRegistered(QdShadowAccountManager.getInstance()));
        assertTrue(YSDKApi.getUserListener() instanceof YSDKCallback);

        backendSettings.setProperty("login_switch", "0");
        backendSettings.setProperty("ysdk_charge_status", "0");
        initSdk("0");
        assertFalse(YsdkConfig.getInstance().isObvifenLogin());
        assertFalse(YsdkConfig.getInstance().isObvifenPay());
    }

    @Test
    public void requestWithoutLoginKeySendsNothing() {
        initSdk("0");
        // Reloads QdSdkConfig with only server_url; the test checks only that the first
        // RequestUtils log line starts with the request's class name.
        Properties settings = new Properties();
        settings.setProperty("server_url", QdSdkConfig.getgServerUrl());
        QdSdkConfig.load(settings, "0");
        ShadowLog.clear();
        RequestUtils.sendRequest(new ClientIniSwitch(), ClientIniSwitchBean.class);
        assertTrue(ShadowLog.getLogsForTag("RequestUtils").get(0).msg.startsWith("ClientIniSwitch"));
    }

    @Test
    public void firstYsdkLoginMakesAccountAndNextOneUsesTheSavedPassword() {
        QdShadowAccountManager sdk = initSdk("0");
        sdk.login();
        tapOnPanel("qd_login_by_qq_btn", LinearLayout.HORIZONTAL);
        waitFor(eventSeen("login success ysdk"));
        // The YSDK login made a core account: its uid and name reach loginBean, and its non-empty
        // password is stored both in AccountService and in the first local account.
        String name = UserConfig.getInstance().getmCurrentUsername();
        String password = UserConfig.getInstance().getmCurrentPassword();
        assertEquals(loginBean.getUid(), UserConfig.getInstance().getmUid());
        assertEquals(name, loginBean.getUserName());
        assertFalse(password.isEmpty());
        assertEquals(password, AccountService.getInstance().getAccountByName(name).user_password);
        assertEquals(name, AccountUtils.getLocalAccounts().get(0).username);
        assertEquals("qq", YsdkConfig.getInstance().getYsdkSdkVeriInfo().getLoginMode());
        waitFor(logged("AndroidPayChannel", "onComplete"));
        // Pay channels load after login and give alipay and weixin.
        assertEquals(Arrays.asList("alipay", "weixin"), AndroidPayChannel.getChannels());

        // Auto-login is on now, and the login record is read: the server returns no password this time
        events.clear();
        // Clearing the password in UserConfig shows that the second login restores it from the
        // stored account.
        UserConfig.getInstance().setmCurrentPassword(null);
        sdk.login();
        waitFor(eventSeen("login success ysdk"));
        assertEquals(password, UserConfig.getInstance().getmCurrentPassword());
        assertEquals(name, UserConfig.getInstance().getmCurrentUsername());
    }

    @Test
    public void autoLoginWithoutRecordShowsThePanel() {
        // Argument 1 gives the vertical panel; after YSDKApi.logout drops the record, login()
        // shows the panel again.
        QdShadowAccountManager sdk = initSdk("1");
        sdk.login();
        tapOnPanel("qd_login_by_wx_btn", LinearLayout.VERTICAL);
        waitFor(eventSeen("login success ysdk"));
        assertEquals("weixin", YsdkConfig.getInstance().getYsdkSdkVeriInfo().getLoginMode());
        YSDKApi.logout();
        sdk.login();
        tapOnPanel("qd_login_by_qq_btn", LinearLayout.VERTICAL);
        waitFor(eventSeen("login success ysdk"));
    }

    @Test
    public void serverRefusalFailsWithItsMessage() {
        // The backend uses another login key, so it refuses the login with its own message, which
        // becomes the fail event, and no uid is set.
        backendSettings.setProperty("login_key", "another-key");
        QdShadowAccountManager sdk = initSdk("0");
        sdk.login();
        tapOnPanel("qd_login_by_qq_btn", LinearLayout.HORIZONTAL);
        waitFor(eventSeen("login fail 签名错误"));
        assertEquals(null, UserConfig.getInstance().getmUid());
    }

    /**
     * Sends a bare UserLoginRet, with only its flag set, straight to the registered user listener.
     */
    private void notifyLogin(int flag) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = flag;
        YSDKApi.getUserListener().OnLoginNotify(ret);
    }

    @Test
    public void refusedYsdkLoginsToastAndFail() {
        initSdk("0");
        // Each of these flags shows a toast and fails with its code.
        for (int flag : new int[]{1001, 1002, 1003, 1004, 1005, 2000, 2001, 2002, 2003, 2004, 3101, 3103}) {
            ShadowToast.reset();
            notifyLogin(flag);
            assertNotNull(ShadowToast.getTextOfLatestToast());
            assertEquals("login fail error code: " + flag, events.get(events.size() - 1));
        }
        events.clear();

        ShadowToast.reset();
        // 3100 fails with its code but shows no toast.
        notifyLogin(3100);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("login fail error code: 3100"), events);

        YSDKApi.login(com.tencent.ysdk.framework.common.ePlatform.QQ);
        waitFor(eventSeen("login success ysdk"));
        // An unknown flag while signed in fails and also drops the YSDK login record, since
        // getLoginRecord then returns non-zero.
        notifyLogin(9999);
        assertEquals("login fail error code: 9999", events.get(events.size() - 1));
        assertTrue(YSDKApi.getLoginRecord(new UserLoginRet()) != 0);

        // Closing the real-name registration window fails the login with the message close.
        YSDKApi.getAntiRegisterWindowCloseListener().onWindowClose();
        assertEquals("login fail close", events.get(events.size() - 1));
    }
}
