/*
 * Outcome of a payment: success with an order string, or fail with a message.
 */
package com.obvifen.sdk.core.protocol;

/**
 * 支付回调
 */
public interface IQdPayCallback {
    void success(String order);

    void fail(String msg);
}
