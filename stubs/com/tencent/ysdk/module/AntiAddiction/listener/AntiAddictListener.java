// Stand-in for the outside YSDK SDK (app-store sign-in/pay/anti-addiction service),
// written for this project's build and tests.
package com.tencent.ysdk.module.AntiAddiction.listener;

import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

/** Receives anti-addiction instructions. */
public interface AntiAddictListener {
    void onLoginLimitNotify(AntiAddictRet ret);

    void onTimeLimitNotify(AntiAddictRet ret);
}
