/*
 * Keeps saved accounts as a JSON array string under local_accounts in the SDK preferences, newest
 * first. updateLocalAccounts puts the given account at the front and copies the rest, dropping any
 * older entry with the same user name, so each name appears once. getLocalAccounts turns the
 * string back into a list; an absent or malformed value yields an empty list.
 */
package com.obvifen.sdk.core.utils;

import com.obvifen.sdk.core.service.SharedPreferencesService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地账号列表（最近登录的在前，每个用户名一条），保存在 SharedPreferences
 */
public class AccountUtils {
    /**
     * Value of isValid for an account marked valid.
     */
    public static final int ACCOUNT_VALID = 1;

    public static class Local_Account {
        public String username;
        public String password;
        public int isValid;
    }

    public static List<Local_Account> getLocalAccounts() {
        List<Local_Account> accounts = new ArrayList<>();
        JSONArray array;
        try {
            // An absent key reads as "", which JSONArray rejects, so no stored list gives an empty
            // result.
            array = new JSONArray(SharedPreferencesService.getString("local_accounts"));
        } catch (JSONException e) {
            return accounts;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Local_Account account = new Local_Account();
            // Missing keys read as "" for the strings and 0 for isValid.
            account.username = item.optString("username");
            account.password = item.optString("password");
            account.isValid = item.optInt("isValid");
            accounts.add(account);
        }
        return accounts;
    }

    public static void updateLocalAccounts(Local_Account account) {
        JSONArray array = new JSONArray();
        try {
            // The new entry goes first, so index 0, the one QdSdkManager.login uses to fill in the
            // fields, is the most recently updated account; e.g. stored [a, b] updated with b
            // gives [b, a].
            array.put(new JSONObject().put("username", account.username)
                    .put("password", account.password).put("isValid", account.isValid));
            for (Local_Account old : getLocalAccounts()) {
                // Exact, case-sensitive match; the older entry with this name is left out,
                // replaced by the new one.
                if (!old.username.equals(account.username)) {
                    array.put(new JSONObject().put("username", old.username)
                            .put("password", old.password).put("isValid", old.isValid));
                }
            }
        } catch (JSONException e) {
            // put declares JSONException; if it is thrown, it is rethrown unchecked and nothing is
            // saved.
            throw new IllegalStateException(e);
        }
        // The whole list is rewritten as one value on every update.
        SharedPreferencesService.setString("local_accounts", array.toString());
    }
}
