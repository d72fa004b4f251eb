// Stand-in for the outside YSDK SDK (app-store sign-in/pay/anti-addiction service),
// written for this project's build and tests.
package com.tencent.ysdk.module.AntiAddiction.model;

/** One anti-addiction instruction. */
public class AntiAddictRet {
    public int ret;
    public int type;
    public int modal;
    public String ruleFamily;
    public String title;
    public String content;

    @Override
    public String toString() {
        return "AntiAddictRet{ret=" + ret + ", type=" + type + ", modal=" + modal
                + ", ruleFamily=" + ruleFamily + ", title=" + title + ", content=" + content + "}";
    }
}
