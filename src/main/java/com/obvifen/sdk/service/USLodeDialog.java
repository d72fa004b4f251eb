/*
 * Shows a cancelable dialog that holds only a spinner and returns it, so the caller can dismiss it
 * when loading ends; cancelling it, e.g. with back, runs the given listener.
 */
package com.obvifen.sdk.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * 页面加载动画
 */
public class USLodeDialog {
    public static Dialog showWaitingDialog(Activity activity, DialogInterface.OnCancelListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }
}
