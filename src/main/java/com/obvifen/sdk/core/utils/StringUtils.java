/*
 * Tells whether a string holds any non-whitespace text: null, "" and "  " all give false.
 */
package com.obvifen.sdk.core.utils;

public class StringUtils {
    public static boolean isStringValid(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
