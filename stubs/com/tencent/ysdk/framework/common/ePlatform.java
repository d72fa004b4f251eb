// Stand-in for the outside YSDK SDK (app-store sign-in/pay/anti-addiction service),
// written for this project's build and tests.
package com.tencent.ysdk.framework.common;

/** Sign-in platforms. */
public enum ePlatform {
    QQ(1),
    WX(2);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    /** Platform value: 1 for QQ, 2 for WeChat. */
    public int val() {
        return value;
    }
}
