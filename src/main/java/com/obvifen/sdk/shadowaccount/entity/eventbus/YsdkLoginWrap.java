/*
 * Event wrapping a login response; QysdkLogin posts one for each response before it checks whether
 * login succeeded.
 */
package com.obvifen.sdk.shadowaccount.entity.eventbus;

import org.json.JSONObject;

public class YsdkLoginWrap {
    private JSONObject bean;

    public YsdkLoginWrap(JSONObject bean) {
        this.bean = bean;
    }


    public JSONObject getBean() {
        return bean;
    }

    public void setBean(JSONObject bean) {
        this.bean = bean;
    }
}
