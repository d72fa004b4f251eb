/*
 * QdSdkManager.logout calls this after clearing the stored user.
 */
package com.obvifen.sdk.core.protocol;

/**
 * 登出回调
 */
public interface IQdLogoutCallback {
    void logout();
}
