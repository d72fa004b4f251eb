/*
 * ChargeOrder posts this event on the default EventBus once the server accepts an order (code
 * 1000), pairing the payment type with the parsed answer. It is posted before the paid check, so
 * subscribers also receive it for unpaid orders.
 */
package com.obvifen.sdk.entity.eventbus;

import com.obvifen.sdk.entity.net.ChargeBean;

/**
 * 获取支付订单成功的消息事件
 * <p>
 */
public class AcquirePayOrderSuccessWrap {

    private String payType;

    private ChargeBean chargeBean;

    public AcquirePayOrderSuccessWrap(String payType, ChargeBean chargeBean) {
        this.payType = payType;
        this.chargeBean = chargeBean;

    }

    public ChargeBean getChargeBean() {
        return chargeBean;
    }

    public void setChargeBean(ChargeBean chargeBean) {
        this.chargeBean = chargeBean;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        return "AcquirePayOrderSuccessWrap{" +
                "payType='" + payType + '\'' +
                ", chargeBean=" + chargeBean.toString() +
                '}';
    }
}
