/*
 * Runs QdShadowAccountManager through the SDK core's own account path under Robolectric, reading
 * results from the events list of callback strings, the latest dialog, toasts and the YSDKApi log.
 * switchedToCoreLogin first signs in through YSDK so that a shadow account exists, then
 * re-initialises with login_switch 1 and an announcement, after which login() shows the
 * announcement before the account dialog. The other tests check three things. switchUser and
 * logout end both the core session and the YSDK login record. Anti-addiction play time is summed
 * in preferences and reported to YSDK. Anti-addiction instructions are shown one dialog at a time.
 */
package com.obvifen.sdk.shadowaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.sdk.SdkTestBase;
import com.obvifen.sdk.config.UserConfig;
import com.obvifen.sdk.core.service.SharedPreferencesService;
import com.obvifen.sdk.core.utils.ResUtil;
import com.obvifen.sdk.shadowaccount.ysdk.YSDKLoginView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The SDK core's own login, anti-addiction, switch user and logout. */
public class AccountPathTest extends SdkTestBase {

    /** A YSDK login makes the shadow account; then the server's switch turns to the SDK core's login. */
    private QdShadowAccountManager switchedToCoreLogin() {
        initSdk("0");
        YSDKApi.login(ePlatform.WX);
        waitFor(eventSeen("login success ysdk"));
        // Cleared so that later checks of events see only what follows the switch to the core
        // login.
        events.clear();
        // Set before the second initSdk, which reads them: login_switch 1 selects the core login,
        // and the announcement text is what the announcement dialog later shows.
        backendSettings.setProperty("login_switch", "1");
        backendSettings.setProperty("announcement", "停服维护");
        return initSdk("0");
    }

    /**
     * Used once the announcement has been dismissed and isFirstIn is false, when login() goes
     * straight to the account AlertDialog.
     */
    private AlertDialog accountDialog(QdShadowAccountManager sdk) {
        sdk.login();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void announcementFirstThenAccountLoginWithGoodAndWrongPassword() {
        QdShadowAccountManager sdk = switchedToCoreLogin();
        // The shadow account made by the YSDK login; the core login below must end up under this
        // same name.
        String name = UserConfig.getInstance().getmCurrentUsername();
        sdk.login();
        Dialog announcement = ShadowDialog.getLatestDialog();
        assertTrue(announcement instanceof AnnouncementDialog);
        TextView content = (TextView) announcement.findViewById(ResUtil.getId(activity, "content"));
        TextView btn = (TextView) announcement.findViewById(ResUtil.getId(activity, "btn"));
        assertEquals("停服维护", content.getText().toString());
        // After two seconds of main-looper time the announcement button is still disabled; the
        // poll below advances one more second on each try until it is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(btn.isEnabled());
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return btn.isEnabled();
            }
        });
        // Dismissing the announcement also clears the first-in flag, so the next login() skips it.
        btn.performClick();
        assertFalse(announcement.isShowing());
        assertFalse(SharedPreferencesService.isFirstIn());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the account dialog unchanged logs in as the shadow account, as the name check
        // below shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(eventSeen("login success null"));
        assertEquals(name, loginBean.getUserName());

        dialog = accountDialog(sdk);
        // Child 1 of the dialog's LinearLayout is overwritten with a wrong value; the server's
        // refusal comes back both as a fail event and as a toast with the same text.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(1)).setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(eventSeen("login fail 账号或密码错误"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchUserAndLogoutEndBothSessions() {
        QdShadowAccountManager sdk = initSdk("0");
        YSDKApi.login(ePlatform.QQ);
        waitFor(eventSeen("login success ysdk"));
        assertTrue(SharedPreferencesService.isAutoLogin());
        // switchUser ends both sessions: logout is the last event, auto-login is off, the uid is
        // cleared and getLoginRecord returns non-zero, which in the stub means the YSDK record was
        // dropped.
        sdk.switchUser();
        assertEquals("logout", events.get(events.size() - 1));
        assertFalse(SharedPreferencesService.isAutoLogin());
        assertNull(UserConfig.getInstance().getmUid());
        assertTrue(YSDKApi.getLoginRecord(new UserLoginRet()) != 0);
        // With auto-login off and first-login status NO, login() shows the YSDK login panel.
        SharedPreferencesService.setFirstLoginStatus(com.obvifen.sdk.core.service.Status.NO);
        sdk.login();
        assertTrue(ShadowDialog.getLatestDialog() instanceof YSDKLoginView);

        // Signs in again before clearing events, so that logout's own output is exactly one logout
        // event and a dropped YSDK record.
        YSDKApi.login(ePlatform.QQ);
        events.clear();
        sdk.logout();
        assertEquals(Arrays.asList("logout"), events);
        assertTrue(YSDKApi.getLoginRecord(new UserLoginRet()) != 0);
    }

    @Test
    public void playTimeIsAddedUpOnBothSides() {
        QdShadowAccountManager sdk = initSdk("0");
        ShadowLog.clear();
        // Two sessions of 5 s and 2 s on the Robolectric clock add up to 7000 ms in preferences,
        // and YSDK is told of the start before the end.
        sdk.startAntiAddict();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        sdk.endAntiAddict();
        sdk.startAntiAddict();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        sdk.endAntiAddict();
        assertEquals(7000, SharedPreferencesService.getPlayTime());
        assertEquals("setAntiAddictGameStart", ShadowLog.getLogsForTag("YSDKApi").get(0).msg);
        assertEquals("setAntiAddictGameEnd", ShadowLog.getLogsForTag("YSDKApi").get(1).msg);
    }

    /**
     * Sends a time-limit instruction with the given type and modal flag through the anti-addict
     * listener that the SDK registered with YSDKApi, and returns whichever dialog is latest
     * afterwards.
     */
    private AlertDialog instruction(int type, int modal) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.type = type;
        ret.modal = modal;
        ret.ruleFamily = "xg_work_tip";
        ret.title = "健康游戏";
        ret.content = "type " + type;
        YSDKApi.getAntiAddictListener().onTimeLimitNotify(ret);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void antiAddictInstructionsShowOneDialogAtATime() {
        initSdk("0");
        YSDKApi.login(ePlatform.QQ);
        waitFor(eventSeen("login success ysdk"));
        ShadowLog.clear();
        // A type 1 tip with modal 0 makes one YSDKApi call; a second instruction sent while it
        // shows returns the same dialog and adds no YSDKApi call.
        AlertDialog tip = instruction(1, 0);
        assertTrue(tip.isShowing());
        assertEquals(1, ShadowLog.getLogsForTag("YSDKApi").size());
        assertTrue(tip == instruction(3, 1));
        assertEquals(1, ShadowLog.getLogsForTag("YSDKApi").size());
        // Confirming the type 1 tip does not log the player out.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("logout"));

        // Types 2 and 3 with modal 1 each open a new dialog after a fresh YSDK login, and
        // confirming it logs out and drops the YSDK record; tip holds the previous dialog so that
        // each new one is checked to differ from it.
        for (int type : new int[]{2, 3}) {
            events.clear();
            YSDKApi.login(ePlatform.QQ);
            AlertDialog dialog = instruction(type, 1);
            assertTrue(dialog != tip && dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(events.contains("logout"));
            assertTrue(YSDKApi.getLoginRecord(new UserLoginRet()) != 0);
            tip = dialog;
        }
    }
}
