// Stand-in for the outside YSDK SDK (app-store sign-in/pay/anti-addiction service),
// written for this project's build and tests.
package com.tencent.ysdk.module.user;

/** Result of a wake-up from the platform app. */
public class WakeupRet {
    public int flag;
    public int platform;
    public String open_id;
}
