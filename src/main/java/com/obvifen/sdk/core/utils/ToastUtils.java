/*
 * Shows a short toast using the context kept by QdSdkManager, so callers need no Context of their
 * own.
 */
package com.obvifen.sdk.core.utils;

import android.widget.Toast;

import com.obvifen.sdk.QdSdkManager;

public class ToastUtils {
    public static void show(String msg) {
        Toast.makeText(QdSdkManager.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
