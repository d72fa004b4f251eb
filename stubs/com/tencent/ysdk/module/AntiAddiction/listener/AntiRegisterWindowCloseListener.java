// Stand-in for the outside YSDK SDK (app-store sign-in/pay/anti-addiction service),
// written for this project's build and tests.
package com.tencent.ysdk.module.AntiAddiction.listener;

/** Told when the real-name registration window closes. */
public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
