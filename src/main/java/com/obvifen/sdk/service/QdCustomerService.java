/*
 * Opens the customer-service page at the configured service URL; QdWebviewTest shows that nothing
 * opens until a uid is set.
 */
package com.obvifen.sdk.service;

import android.content.Context;

import com.obvifen.sdk.core.config.QdSdkConfig;

/**
 * 打开客服页面
 */
public class QdCustomerService {
    public static void open(Context context) {
        QdWebview.start(context, QdSdkConfig.getgServiceUrl(), "客服中心", false, true);
    }
}
