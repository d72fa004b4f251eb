/*
 * Process-wide holder for the current user's name, password and uid, read and written through
 * getInstance(); QdSdkManager.logout sets all three to null.
 */
package com.obvifen.sdk.config;

/**
 * 当前登录用户
 */
public class UserConfig {
    private static UserConfig userConfig;

    /**
     * Created on the first call and reused after that.
     */
    public static UserConfig getInstance() {
        if (userConfig == null) {
            userConfig = new UserConfig();
        }
        return userConfig;
    }

    private String mCurrentUsername;
    private String mCurrentPassword;
    private String mUid;

    public String getmCurrentUsername() {
        return mCurrentUsername;
    }

    public void setmCurrentUsername(String currentUsername) {
        mCurrentUsername = currentUsername;
    }

    public String getmCurrentPassword() {
        return mCurrentPassword;
    }

    public void setmCurrentPassword(String currentPassword) {
        mCurrentPassword = currentPassword;
    }

    public String getmUid() {
        return mUid;
    }

    public void setmUid(String uid) {
        mUid = uid;
    }
}
