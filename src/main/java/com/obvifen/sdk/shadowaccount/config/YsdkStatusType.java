/*
 * Values for YsdkConfig's switches: the first pair is for login, the second pair for payment.
 */
package com.obvifen.sdk.shadowaccount.config;

public enum YsdkStatusType {
    YSDK_LOGIN,
    OBVIFEN_LOGIN,
    YSDK_PAY,
    OBVIFEN_PAY

}
