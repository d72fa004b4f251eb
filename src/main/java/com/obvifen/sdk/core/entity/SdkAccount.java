/*
 * Row of the local account table; AccountService maps each field to the column of the same name.
 */
package com.obvifen.sdk.core.entity;

/**
 * 本地保存的账号
 */
public class SdkAccount {
    public int auto_login;
    public String user_name;
    public String user_password;
    public int is_valid;
    public String user_id;
}
