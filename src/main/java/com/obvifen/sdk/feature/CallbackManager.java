/*
 * Holds the game's login and logout callbacks for the whole process, in an instance created on the
 * first getInstance call; AccountLogin reads the login callback from here when the server answers.
 */
package com.obvifen.sdk.feature;

import com.obvifen.sdk.core.protocol.IQdLoginCallback;
import com.obvifen.sdk.core.protocol.IQdLogoutCallback;

/**
 * 游戏回调管理
 */
public class CallbackManager {
    /**
     * SdkTestBase resets this field by reflection under the name callbackManager, so renaming it
     * breaks the tests.
     */
    private static CallbackManager callbackManager;

    public static CallbackManager getInstance() {
        if (callbackManager == null) {
            callbackManager = new CallbackManager();
        }
        return callbackManager;
    }

    private IQdLoginCallback mLoginCallback;
    private IQdLogoutCallback mLogoutCallback;

    public IQdLoginCallback getmLoginCallback() {
        return mLoginCallback;
    }

    public void setmLoginCallback(IQdLoginCallback loginCallback) {
        mLoginCallback = loginCallback;
    }

    public IQdLogoutCallback getmLogoutCallback() {
        return mLogoutCallback;
    }

    public void setmLogoutCallback(IQdLogoutCallback logoutCallback) {
        mLogoutCallback = logoutCallback;
    }
}
