/*
 * QdSdkManager.init calls this once settings and device info are loaded.
 */
package com.obvifen.sdk.core.protocol;

/**
 * 初始化回调
 */
public interface IQdInitCallback {
    void success();
}
