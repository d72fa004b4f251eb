// Stand-in for the outside YSDK SDK (app-store sign-in/pay/anti-addiction service),
// written for this project's build and tests.
package com.tencent.ysdk.module.user;

import java.util.Vector;

/** Result of a friend-relation query. */
public class UserRelationRet {
    public int flag;
    public int platform;
    public String msg;
    public Vector<PersonInfo> persons;
}
