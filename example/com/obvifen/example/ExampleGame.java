/*
 * Drives the SDK the way a game would, from an Activity that Robolectric hosts: init, login
 * through whichever dialog appears, a payment, lifecycle forwarding, play-time tracking, customer
 * service, a user switch and logout, printing each outcome. GameActivity forwards its lifecycle
 * callbacks to the SDK object from getInstance(), so the controller steps in play() reach the SDK
 * through it. Network replies are posted to the main looper, so each step that talks to the server
 * is followed by run(), which pumps that looper for a set time before results are read. Log output
 * is drained after each step, so each printout covers only that step.
 */
package com.obvifen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.sdk.core.entity.LoginCallbackBean;
import com.obvifen.sdk.core.protocol.IQdInitCallback;
import com.obvifen.sdk.core.protocol.IQdLoginCallback;
import com.obvifen.sdk.core.protocol.IQdLogoutCallback;
import com.obvifen.sdk.core.protocol.IQdPayCallback;
import com.obvifen.sdk.core.service.SharedPreferencesService;
import com.obvifen.sdk.core.utils.ResUtil;
import com.obvifen.sdk.entity.PayInfoBean;
import com.obvifen.sdk.service.QdCustomerService;
import com.obvifen.sdk.shadowaccount.QdShadowAccountManager;
import com.obvifen.sdk.shadowaccount.ysdk.YSDKLoginView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * An example game: its Activity calls the SDK as a game does, with Robolectric as the Android host, against
 * the backend stand-in. Inputs: -Dplatform=qq|wx, -Dprice, -Dexchange, -Dsid, -Dorientation, and for the
 * SDK's own account login -Duser, -Dpassword.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Each overridden lifecycle method calls super first and then passes the same event to the
     * SDK, so the SDK sees events in the order the host delivers them.
     */
    public static class GameActivity extends Activity {
        private final QdShadowAccountManager sdk = QdShadowAccountManager.getInstance();

        @Override
        protected void onResume() {
            super.onResume();
            sdk.onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            sdk.onPause(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            sdk.onStop(this);
        }

        @Override
        protected void onRestart() {
            super.onRestart();
            sdk.onRestart(this);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            sdk.onDestroy(this);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            sdk.onNewIntent(intent);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Prefixes every line so the game's output stands apart from other test output.
     */
    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    /** Lets the SDK work: runs the main looper for a while (server answers arrive on it). */
    private static void run(long millis) throws InterruptedException {
        // Idles the main looper every 50 ms until millis has passed, so tasks posted while
        // sleeping, such as replies handed over from the IO thread, get to run; run(1000) makes 20
        // rounds.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs anything posted during the final sleep, giving 21 idles for run(1000).
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What YSDK and the SDK core were told since the last call. */
    private static void printYsdkCalls() {
        // ShadowLog records every android.util.Log call, and QdJvLog.debug writes through Log.d,
        // so calls from the SDK core show up under the tag QdSdkManager; only the two tags below
        // are printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("YSDKApi") || item.tag.equals("QdSdkManager")) {
                print(item.tag + " got: " + item.msg);
            }
        }
        // Clearing means the next call reports only what was logged after this point.
        ShadowLog.clear();
    }

    @Test
    public void play() throws Exception {
        // setup() runs create, start and resume, so GameActivity forwards onResume to the SDK
        // before init is called.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = game.get();
        QdShadowAccountManager sdk = QdShadowAccountManager.getInstance();

        // Orientation defaults to "0" and sid to "1"; the payment below uses the same sid default,
        // so both agree when -Dsid is unset.
        sdk.init(activity, "", "", "", "", System.getProperty("orientation", "0"), System.getProperty("sid", "1"), "",
                new IQdInitCallback() {
                    @Override
                    public void success() {
                        print("init success");
                    }
                });
        // Callbacks are registered before login, so the login result and the later logout have
        // somewhere to go.
        sdk.setCallback(new IQdLoginCallback() {
            @Override
            public void success(LoginCallbackBean bean) {
                print("login success: " + bean);
            }

            @Override
            public void fail(String msg) {
                print("login fail: " + msg);
            }
        }, new IQdLogoutCallback() {
            @Override
            public void logout() {
                print("logout");
            }
        });
        // Gives init and any work it posted a second on the looper before login starts.
        run(1000);

        sdk.login();
        // Picks up whatever dialog login() just showed; the test handles two kinds.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof YSDKLoginView) {
            // Any platform value other than wx, including an unset one, taps the other button.
            String button = "wx".equals(System.getProperty("platform")) ? "qd_login_by_wx_btn" : "qd_login_by_qq_btn";
            print("login panel shown, tapping " + button);
            dialog.findViewById(ResUtil.getId(activity, button)).performClick();
        } else {
            // Otherwise the dialog is treated as one with a content text view and a btn button.
            TextView content = (TextView) dialog.findViewById(ResUtil.getId(activity, "content"));
            print("announcement shown: " + content.getText());
            // Waits 5.5 s so the button's countdown can finish before its enabled state is printed
            // and it is clicked.
            run(5500);
            print("announcement button enabled after its countdown: "
                    + dialog.findViewById(ResUtil.getId(activity, "btn")).isEnabled());
            dialog.findViewById(ResUtil.getId(activity, "btn")).performClick();
            // The click is expected to show the AlertDialog that QdSdkManager.login builds, whose
            // view is a LinearLayout with the name field at index 0 and the password field at
            // index 1.
            AlertDialog account = (AlertDialog) ShadowDialog.getLatestDialog();
            LinearLayout fields = (LinearLayout) shadowOf(account).getView();
            // Without -Duser the fields keep what login() filled in from the most recent local
            // account, if there is one.
            if (System.getProperty("user") != null) {
                ((EditText) fields.getChildAt(0)).setText(System.getProperty("user"));
                ((EditText) fields.getChildAt(1)).setText(System.getProperty("password", ""));
            }
            print("account dialog shown, logging in as '" + ((EditText) fields.getChildAt(0)).getText() + "'");
            // The positive button sends the account login request, which runs off the main thread.
            account.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Two seconds of looper pumping let the login reply come back before the logs are printed.
        run(2000);
        printYsdkCalls();

        // The price defaults to 6, exchange to 10 and sid to 1, all passed as strings in the map
        // given to PayInfoBean.
        Map<String, String> extra = new HashMap<>();
        extra.put("price", System.getProperty("price", "6"));
        extra.put("exchange", System.getProperty("exchange", "10"));
        extra.put("sid", System.getProperty("sid", "1"));
        // RequestUtils delivers the server reply to the request on the main looper, so whatever
        // this callback receives arrives during run(2000).
        sdk.pay(new PayInfoBean(extra), new IQdPayCallback() {
            @Override
            public void success(String order) {
                print("pay success: " + order);
            }

            @Override
            public void fail(String msg) {
                print("pay fail: " + msg);
            }
        });
        run(2000);
        printYsdkCalls();

        // Drives pause, stop, restart, start and resume in that order; each one reaches
        // GameActivity's forwarding methods.
        game.pause().stop().restart().start().resume();
        game.newIntent(new Intent());
        // Called directly with request code 1, RESULT_OK and no data, because the controller is
        // not used for this event.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        print("lifecycle forwarded");
        printYsdkCalls();

        sdk.startAntiAddict();
        // idleFor advances the looper's clock by 3 s, and Robolectric's SystemClock follows it, so
        // the stored play time should grow by 3000 ms on top of any earlier total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        sdk.endAntiAddict();
        print("play time kept: " + SharedPreferencesService.getPlayTime() + " ms");
        printYsdkCalls();

        QdCustomerService.open(activity);
        // Either a started Activity is found on the shadow application, or there is none and the
        // latest toast text is printed instead.
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        print(page == null ? "customer service: " + ShadowToast.getTextOfLatestToast()
                : "customer service page opened: " + page.getComponent().getShortClassName());

        // Both steps end the session; printYsdkCalls then shows what the SDK logged for them.
        sdk.switchUser();
        print("switched user");
        sdk.logout();
        print("logged out");
        printYsdkCalls();
    }
}
