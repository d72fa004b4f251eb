package com.obvifen.sdk.shadowaccount.entity.eventbus;

/**
 * 开始支付消息事件
 * <p>
 */
public class StartPayWrap {
}
