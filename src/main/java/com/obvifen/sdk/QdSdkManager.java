/*
 * Core SDK object. init loads the asset settings into QdSdkConfig and device details into
 * InfoConfig, and keeps the application context in a static field that the preference and database
 * services read. login shows a name/password dialog filled in from the most recent local account
 * and sends an AccountLogin request on confirm, and pay sends a ChargeOrder; both go through
 * RequestUtils, and their results arrive on the main looper. The lifecycle hooks only log. init
 * must run first, because login needs the stored Activity and the services need the static
 * context.
 */
package com.obvifen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvifen.sdk.config.UserConfig;
import com.obvifen.sdk.core.config.InfoConfig;
import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.log.QdJvLog;
import com.obvifen.sdk.core.protocol.IQdInitCallback;
import com.obvifen.sdk.core.protocol.IQdLoginCallback;
import com.obvifen.sdk.core.protocol.IQdLogoutCallback;
import com.obvifen.sdk.core.protocol.IQdPayCallback;
import com.obvifen.sdk.core.service.SharedPreferencesService;
import com.obvifen.sdk.core.utils.AccountUtils;
import com.obvifen.sdk.core.utils.RequestUtils;
import com.obvifen.sdk.entity.PayInfoBean;
import com.obvifen.sdk.entity.net.ChargeBean;
import com.obvifen.sdk.feature.CallbackManager;
import com.obvifen.sdk.net.AccountLogin;
import com.obvifen.sdk.net.ChargeOrder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * SDK 核心：初始化、账号登录、支付、生命周期、防沉迷时长、切换账号和登出
 */
public class QdSdkManager {
    private static final String TAG = QdSdkManager.class.getSimpleName();
    /**
     * Set from getApplicationContext() in init and null before that; SharedPreferencesService and
     * AccountService read it, so they need init to have run.
     */
    private static Context sContext;

    /**
     * The Activity that login() builds its dialog on; set by init.
     */
    private Activity mGameActivity;
    /**
     * Start of the open play session in elapsedRealtime milliseconds; 0 means no session is open.
     */
    private long mAntiAddictStart = 0;

    /**
     * Protected, so instances come only from subclasses or this package.
     */
    protected QdSdkManager() {
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Takes a context and params but only logs; nothing is stored.
     */
    public void initPlugin(Context context, Map<String, String> params) {
        QdJvLog.debug(TAG, "initPlugin");
    }

    public void init(Activity context,
                     String close_anti_tip,
                     String isUseBestSdk,
                     String notLogin,
                     String game_notice_tip,
                     String forceScreenOrientation,
                     String zoneid,
                     String ysdkCallbackUrl,
                     IQdInitCallback callback) {
        sContext = context.getApplicationContext();
        mGameActivity = context;
        Properties settings = new Properties();
        // Settings are read as UTF-8 from the app's assets; a missing or unreadable file aborts
        // init with IllegalStateException before the callback runs.
        try (InputStream in = context.getAssets().open(QdSdkConfig.SETTINGS_FILE)) {
            settings.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("SDK settings not readable: " + QdSdkConfig.SETTINGS_FILE, e);
        }
        // Orientation comes from the init argument and everything else from the file.
        QdSdkConfig.load(settings, forceScreenOrientation);
        // Manufacturer and model joined by a space, e.g. manufacturer "M" and model "X" give "M
        // X".
        InfoConfig.deviceId = Build.MANUFACTURER + " " + Build.MODEL;
        InfoConfig.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        InfoConfig.systemVersion = Build.VERSION.RELEASE;
        // success runs synchronously on the caller's thread once all config is set; failures
        // surface only as the exception above.
        callback.success();
    }

    /**
     * Both callbacks go into the CallbackManager singleton; logout() later fetches the logout
     * callback from there.
     */
    public void setCallback(IQdLoginCallback iLoginCallBack, IQdLogoutCallback iLogoutCallback) {
        CallbackManager.getInstance().setmLoginCallback(iLoginCallBack);
        CallbackManager.getInstance().setmLogoutCallback(iLogoutCallback);
    }

    /**
     * 账号登录：账号密码框（填入最近登录的本地账号），确定后请求服务端登录
     */
    public void login() {
        final EditText name = new EditText(mGameActivity);
        name.setHint("账号");
        final EditText password = new EditText(mGameActivity);
        password.setHint("密码");
        // The text-password input type masks what is typed.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Only index 0 is used to fill in the fields, which AccountUtils.updateLocalAccounts keeps
        // as the most recently saved account; with no accounts both fields stay empty.
        List<AccountUtils.Local_Account> accounts = AccountUtils.getLocalAccounts();
        if (!accounts.isEmpty()) {
            name.setText(accounts.get(0).username);
            password.setText(accounts.get(0).password);
        }
        // Name is child 0 and password child 1; code that fills the dialog by index depends on
        // this order.
        LinearLayout layout = new LinearLayout(mGameActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(password);
        // Not cancelable, so back presses and taps outside the dialog don't dismiss it; only the
        // login button closes it.
        new AlertDialog.Builder(mGameActivity)
                .setTitle("账号登录")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read at click time, so edits made after show() are sent;
                        // the reply is parsed as a plain JSONObject and delivered to the
                        // AccountLogin request on the main thread.
                        RequestUtils.sendRequest(new AccountLogin(name.getText().toString(),
                                password.getText().toString()), JSONObject.class);
                    }
                })
                .show();
    }

    public void pay(PayInfoBean payInfoBean, IQdPayCallback iPayCallback) {
        // The reply is parsed into ChargeBean and handed to the ChargeOrder, which holds the pay
        // callback.
        RequestUtils.sendRequest(new ChargeOrder(payInfoBean, iPayCallback), ChargeBean.class);
    }

    /**
     * This and the lifecycle hooks below only log under this class's tag; the activity, intent and
     * result arguments are not otherwise used.
     */
    public void onDestroy(Activity activity) {
        QdJvLog.debug(TAG, "onDestroy");
    }

    public void onStop(Activity activity) {
        QdJvLog.debug(TAG, "onStop");
    }

    public void onResume(Activity activity) {
        QdJvLog.debug(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        QdJvLog.debug(TAG, "onPause");
    }

    public void onRestart(Activity activity) {
        QdJvLog.debug(TAG, "onRestart");
    }

    public void onNewIntent(Intent intent) {
        QdJvLog.debug(TAG, "onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QdJvLog.debug(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /**
     * 防沉迷：记录开始时间，结束时累加游戏时长
     */
    public void startAntiAddict() {
        // Calling this again before endAntiAddict restarts the session and drops the time of the
        // one that was still open.
        mAntiAddictStart = SystemClock.elapsedRealtime();
    }

    public void endAntiAddict() {
        // The guard makes an end without a start, or a second end, do nothing.
        if (mAntiAddictStart > 0) {
            // Adds this session to the stored total, e.g. stored 5000, start 10000 and now 13000
            // give 8000.
            SharedPreferencesService.setPlayTime(SharedPreferencesService.getPlayTime()
                    + SystemClock.elapsedRealtime() - mAntiAddictStart);
            // Reset so the same span is never added twice.
            mAntiAddictStart = 0;
        }
    }

    public void switchUser() {
        // Switching user is exactly a logout, including the logout callback.
        logout();
    }

    public void logout() {
        // Clears the current user in UserConfig before notifying the game.
        UserConfig.getInstance().setmCurrentUsername(null);
        UserConfig.getInstance().setmCurrentPassword(null);
        UserConfig.getInstance().setmUid(null);
        // Needs setCallback to have registered a logout callback beforehand.
        CallbackManager.getInstance().getmLogoutCallback().logout();
    }
}
