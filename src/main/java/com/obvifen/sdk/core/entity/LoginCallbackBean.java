/*
 * Login result that IQdLoginCallback.success receives; the constructor sets every field except
 * type, which has a setter and stays null until that setter is called.
 */
package com.obvifen.sdk.core.entity;

/**
 * 登录成功后交给游戏的信息
 */
public class LoginCallbackBean {
    private String uid;
    private String userName;
    private String ticket;
    private String timestamp;
    private long time;
    private String loginTime;
    private String type;

    public LoginCallbackBean(String uid, String userName, String ticket, String timestamp, long time, String loginTime) {
        this.uid = uid;
        this.userName = userName;
        this.ticket = ticket;
        this.timestamp = timestamp;
        this.time = time;
        this.loginTime = loginTime;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getTicket() {
        return ticket;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public long getTime() {
        return time;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // ticket, timestamp and loginTime are left out of this text, which the example game prints
        // on a successful login.
        return "LoginCallbackBean{uid='" + uid + "', userName='" + userName + "', time=" + time + ", type='" + type + "'}";
    }
}
