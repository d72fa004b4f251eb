/*
 * SQLite store of saved accounts keyed by user name, built on the application context that
 * QdSdkManager.init sets. A single instance opens database version 1, onCreate makes the account
 * table the first time the file is opened, and each read or write opens the database on demand
 * through SQLiteOpenHelper. To save a name that may already exist, check isAccountPresent and
 * update instead of inserting, because the primary key rejects a second row with the same name.
 */
package com.obvifen.sdk.core.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvifen.sdk.QdSdkManager;
import com.obvifen.sdk.core.entity.SdkAccount;

/**
 * 本地账号库
 */
public class AccountService extends SQLiteOpenHelper {
    private static AccountService accountService;

    /**
     * Created lazily; the first call must come after init, because the constructor reads
     * QdSdkManager.getContext().
     */
    public static AccountService getInstance() {
        if (accountService == null) {
            accountService = new AccountService();
        }
        return accountService;
    }

    private AccountService() {
        // File obvifen_sdk_account.db, schema version 1, default cursor factory.
        super(QdSdkManager.getContext(), "obvifen_sdk_account.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account (user_name TEXT PRIMARY KEY, user_password TEXT, user_id TEXT,"
                + " auto_login INTEGER, is_valid INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isAccountPresent(SdkAccount account) {
        // Presence is checked by user name only; the password and other fields are not compared.
        return getAccountByName(account.user_name) != null;
    }

    public void insertNewAccount(SdkAccount account) {
        // SQLiteDatabase.insert returns -1 instead of throwing when the row can't be added, e.g.
        // when the name already exists.
        getWritableDatabase().insert("account", null, toValues(account));
    }

    public void updateAccount(SdkAccount account) {
        // Rewrites every column of the row with that name; if no row has that name, nothing
        // changes.
        getWritableDatabase().update("account", toValues(account), "user_name = ?", new String[]{account.user_name});
    }

    public SdkAccount getAccountByName(String name) {
        // The name is passed as a bound argument, not placed into the SQL text.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT user_name, user_password, user_id, auto_login, is_valid FROM account WHERE user_name = ?",
                new String[]{name});
        try {
            // No match returns null; only the first row is read, and the primary key allows at
            // most one.
            if (!cursor.moveToFirst()) {
                return null;
            }
            SdkAccount account = new SdkAccount();
            account.user_name = cursor.getString(0);
            account.user_password = cursor.getString(1);
            account.user_id = cursor.getString(2);
            account.auto_login = cursor.getInt(3);
            account.is_valid = cursor.getInt(4);
            return account;
        } finally {
            // finally closes the cursor on both the null and the found path.
            cursor.close();
        }
    }

    private ContentValues toValues(SdkAccount account) {
        // Columns match the table and the SdkAccount fields one to one; null strings are stored as
        // SQL NULL.
        ContentValues values = new ContentValues();
        values.put("user_name", account.user_name);
        values.put("user_password", account.user_password);
        values.put("user_id", account.user_id);
        values.put("auto_login", account.auto_login);
        values.put("is_valid", account.is_valid);
        return values;
    }
}
