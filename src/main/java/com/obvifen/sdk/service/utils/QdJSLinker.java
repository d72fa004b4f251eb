/*
 * Keeps the Activity it is created with and declares no methods of its own for the page to call.
 */
package com.obvifen.sdk.service.utils;

import android.app.Activity;

/**
 * 客服页面的 JS 桥 "ObvifenClientService"
 */
public class QdJSLinker {
    private Activity mActivity;

    public QdJSLinker(Activity activity) {
        mActivity = activity;
    }
}
