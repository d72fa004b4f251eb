/*
 * Callback run after the announcement's confirm button closes the dialog.
 */
package com.obvifen.sdk.shadowaccount;

public interface DialogCallback {
    public void HandleClick();
}
