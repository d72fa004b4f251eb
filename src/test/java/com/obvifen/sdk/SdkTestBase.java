/*
 * Gives each test a freshly reset SDK, a running backend built from backendSettings, a Robolectric
 * Activity, and game callbacks that write what they receive into events as short strings. setUpSdk
 * clears the SDK's static singletons and YSDK state before starting the backend, so no test sees
 * another test's login, callbacks, database or EventBus subscribers. Tests call initSdk first,
 * then drive the SDK and block in waitFor until a log line or a recorded event appears, while the
 * main looper keeps running.
 */
package com.obvifen.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.obvifen.sdk.config.UserConfig;
import com.obvifen.sdk.core.entity.LoginCallbackBean;
import com.obvifen.sdk.core.protocol.IQdInitCallback;
import com.obvifen.sdk.core.protocol.IQdLoginCallback;
import com.obvifen.sdk.core.protocol.IQdLogoutCallback;
import com.obvifen.sdk.core.protocol.IQdPayCallback;
import com.obvifen.sdk.core.service.AccountService;
import com.obvifen.sdk.feature.CallbackManager;
import com.obvifen.sdk.shadowaccount.QdShadowAccountManager;
import com.obvifen.sdk.shadowaccount.config.YsdkConfig;
import com.obvifen.sdk.shadowaccount.ysdk.YSDKCallback;
import com.tencent.ysdk.api.YSDKApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.backend.BackendServer;

/**
 * A game's side of the SDK: a fresh SDK (its singletons reset), the backend stand-in on the settings' port,
 * an Activity, and callbacks that record what they get.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected final Properties backendSettings = new Properties();
    protected BackendServer backend;
    protected Activity activity;
    /**
     * Tests compare exact strings here, e.g. "init success", "logout" or "pay fail unpaid".
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * Holds the bean from the latest login success and stays null until one arrives.
     */
    protected LoginCallbackBean loginBean;

    protected final IQdLoginCallback loginCallback = new IQdLoginCallback() {
        @Override
        public void success(LoginCallbackBean bean) {
            loginBean = bean;
            events.add("login success " + bean.getType());
        }

        @Override
        public void fail(String msg) {
            events.add("login fail " + msg);
        }
    };
    protected final IQdPayCallback payCallback = new IQdPayCallback() {
        @Override
        public void success(String order) {
            events.add("pay success");
        }

        @Override
        public void fail(String msg) {
            // Only the text before the first colon is kept, so ChargeOrder's "unpaid: 123" is
            // recorded as "pay fail unpaid"; a message without a colon is kept whole.
            events.add("pay fail " + msg.split(":")[0]);
        }
    };

    @Before
    public void setUpSdk() throws Exception {
        // Each name must match the class's static field; a field that does not exist makes
        // getDeclaredField throw, which fails every test.
        resetSingleton(QdShadowAccountManager.class, "sdkManager");
        resetSingleton(YsdkConfig.class, "ysdkConfig");
        resetSingleton(CallbackManager.class, "callbackManager");
        resetSingleton(UserConfig.class, "userConfig");
        resetSingleton(AccountService.class, "accountService");
        // Resets YSDKCallback's static anti-addiction flag so that one test's state does not carry
        // into the next.
        Field state = YSDKCallback.class.getDeclaredField("mAntiAddictExecuteState");
        state.setAccessible(true);
        state.set(null, false);
        // Clears the YSDK login and the recharge-paid flag that YSDKApi keeps between tests.
        YSDKApi.logout();
        YSDKApi.setRechargePaid(false);
        backend = new BackendServer(backendSettings);
        backend.start();
        // setup() drives the Activity through create, start and resume, so it is ready to host
        // dialogs and start pages.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownSdk() {
        // Stops the backend so the next test can start its own on the configured port.
        backend.stop();
    }

    private static void resetSingleton(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The old instance is read before the field is cleared so its database can be closed and
        // its EventBus registration dropped; otherwise it would keep receiving events posted in
        // later tests.
        Object old = field.get(null);
        if (old instanceof SQLiteOpenHelper) {
            ((SQLiteOpenHelper) old).close();
        }
        if (old != null && EventBus.getDefault().isRegistered(old)) {
            EventBus.getDefault().unregister(old);
        }
        // A null field makes the next getInstance build a new instance, as
        // CallbackManager.getInstance does.
        field.set(null, null);
    }

    /** init and setCallback as a game calls them; waits for the server's switch answer. */
    protected QdShadowAccountManager initSdk(String orientation) {
        QdShadowAccountManager sdk = QdShadowAccountManager.getInstance();
        // Clears earlier log lines first, so the wait below cannot be satisfied by a
        // ClientIniSwitch line from an earlier test.
        ShadowLog.clear();
        sdk.init(activity, "", "", "", "", orientation, "1", "", new IQdInitCallback() {
            @Override
            public void success() {
                events.add("init success");
            }
        });
        sdk.setCallback(loginCallback, new IQdLogoutCallback() {
            @Override
            public void logout() {
                events.add("logout");
            }
        });
        // Returns once ClientIniSwitch logs a message starting with onComplete or onError, so a
        // failed answer also ends the wait; only a timeout fails the test.
        waitFor(logged("ClientIniSwitch", "onComplete", "onError"));
        return sdk;
    }

    /**
     * Returns true when any log line has exactly this tag and a message starting with one of the
     * prefixes; with no prefixes it is never true.
     */
    protected static Callable<Boolean> logged(final String tag, final String... msgs) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    for (String msg : msgs) {
                        if (item.tag.equals(tag) && item.msg.startsWith(msg)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    protected Callable<Boolean> eventSeen(final String event) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only exact matches count, so "pay fail" does not match "pay fail unpaid".
                return events.contains(event);
            }
        };
    }

    /** Runs the main looper until the condition holds (requests answer on an IO thread), for 10 s at most. */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline is checked only between polls, so a slow condition call can run past 10 s
        // once.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call() && System.currentTimeMillis() < end) {
                // Idling the main looper runs whatever has been posted to it, such as toasts or
                // callbacks delivered there; the 10 ms sleep gives other threads time to progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Checks once more after the loop, so a condition that turns true right at the
            // deadline still passes.
            assertTrue("condition not reached in time", condition.call());
        } catch (Exception e) {
            // Exceptions thrown by the condition become an AssertionError; the AssertionError from
            // assertTrue is an Error and passes through unchanged.
            throw new AssertionError(e);
        }
    }
}
