// Stand-in for the outside YSDK SDK (app-store sign-in/pay/anti-addiction service),
// written for this project's build and tests.
package com.tencent.ysdk.module.pay;

/** Receives the result of a recharge. */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
