/*
 * Two-valued flag that SharedPreferencesService stores as a boolean, with YES as true.
 */
package com.obvifen.sdk.core.service;

public enum Status {
    YES,
    NO
}
